package com.lornenor.app.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

data class DeleteAccountUiState(
    val deleting: Boolean = false,
    val deleted: Boolean = false,
    val error: String? = null,
)

@HiltViewModel
class DeleteAccountViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(DeleteAccountUiState())
    val uiState: StateFlow<DeleteAccountUiState> = _uiState.asStateFlow()

    /** 服务端注销成功后本地会话已清除，deleted 置为 true。 */
    fun deleteAccount() {
        if (_uiState.value.deleting) return
        _uiState.value = DeleteAccountUiState(deleting = true)
        viewModelScope.launch {
            authRepository.deleteAccount()
                .onSuccess { _uiState.value = DeleteAccountUiState(deleted = true) }
                .onFailure { _uiState.value = DeleteAccountUiState(error = it.message ?: "注销失败，请稍后重试") }
        }
    }
}
