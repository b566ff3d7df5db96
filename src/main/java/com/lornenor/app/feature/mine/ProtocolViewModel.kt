/*
 * Fetches one agreement text from ProtocolRepository and exposes it to ProtocolRoute as a single
 * read-only state flow.
 */
package com.lornenor.app.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.ProtocolRepository
import com.lornenor.app.core.model.ProtocolType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

data class ProtocolUiState(
    val loading: Boolean = true,
    val content: String = "",
    val error: String? = null,
)

@HiltViewModel
class ProtocolViewModel @Inject constructor(
    private val repository: ProtocolRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ProtocolUiState())
    val uiState: StateFlow<ProtocolUiState> = _uiState.asStateFlow()

    fun load(type: ProtocolType) {
        // Resetting to defaults clears content or an error left from the previous call and turns
        // loading back on.
        _uiState.value = ProtocolUiState()
        viewModelScope.launch {
            // Each outcome builds a fresh state, so content and error are never both set. A
            // failure without a message falls back to the generic text.
            repository.getProtocol(type)
                .onSuccess { _uiState.value = ProtocolUiState(loading = false, content = it) }
                .onFailure { _uiState.value = ProtocolUiState(loading = false, error = it.message ?: "加载失败") }
        }
    }
}
