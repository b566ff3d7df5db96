/*
 * Fetches an order's shipping information and publishes it as ExpressUiState for ExpressScreen.
 */
package com.lornenor.app.feature.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.OrderRepository
import com.lornenor.app.core.model.OrderExpress
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class ExpressUiState(
    val loading: Boolean = true,
    val express: OrderExpress? = null,
    val error: String? = null,
)

@HiltViewModel
class ExpressViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ExpressUiState())
    val uiState: StateFlow<ExpressUiState> = _uiState.asStateFlow()

    fun load(orderId: Long) {
        // copy keeps any express data already loaded. A failed reload then only sets error, and
        // the screen still shows the old data, because it checks loading and express rather than
        // error.
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // A failure without a message is stored as the generic text.
            orderRepository.getExpress(orderId)
                .onSuccess { express -> _uiState.update { it.copy(loading = false, express = express) } }
                .onFailure { e -> _uiState.update { it.copy(loading = false, error = e.message ?: "加载失败") } }
        }
    }
}
