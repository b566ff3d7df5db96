/*
 * Fetches one pay order for the result page and publishes either it or the error message in
 * PayResultUiState. loading starts true and turns false on either answer. load never resets
 * loading or error, so a repeated call leaves the previous values visible until its own answer
 * arrives.
 */
package com.lornenor.app.feature.checkout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.PayRepository
import com.lornenor.app.core.model.PayOrder
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class PayResultUiState(
    val loading: Boolean = true,
    val payOrder: PayOrder? = null,
    val error: String? = null,
)

@HiltViewModel
class PayResultViewModel @Inject constructor(
    private val payRepository: PayRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(PayResultUiState())
    val uiState: StateFlow<PayResultUiState> = _uiState.asStateFlow()

    /**
     * Each call launches an independent fetch; whichever answer arrives last wins.
     */
    fun load(payOrderId: Long) {
        viewModelScope.launch {
            payRepository.getPayOrder(payOrderId)
                .onSuccess { order -> _uiState.update { it.copy(loading = false, payOrder = order) } }
                .onFailure { e -> _uiState.update { it.copy(loading = false, error = e.message ?: "加载失败") } }
        }
    }
}
