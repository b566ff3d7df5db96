/*
 * Holds the address list screen state: load() fetches the signed-in user's addresses (default
 * first) and delete() removes one and loads again. A message is shown once and then consumed.
 */
package com.lornenor.app.feature.address

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.AddressRepository
import com.lornenor.app.core.model.Address
import com.lornenor.app.core.network.model.statusCodeOrNull
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class AddressListUiState(
    val isLoading: Boolean = true,
    val addresses: List<Address> = emptyList(),
    val error: String? = null,
    val message: String? = null,
)

@HiltViewModel
class AddressListViewModel @Inject constructor(
    private val addressRepository: AddressRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AddressListUiState())
    val uiState: StateFlow<AddressListUiState> = _uiState.asStateFlow()

    fun load() {
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            addressRepository.getAddresses()
                .onSuccess { list -> _uiState.update { it.copy(isLoading = false, addresses = list, error = null) } }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, error = e.toAddressMessage("地址加载失败")) } }
        }
    }

    fun delete(id: Long) {
        viewModelScope.launch {
            addressRepository.deleteAddress(id)
                .onSuccess {
                    _uiState.update { it.copy(message = "已删除") }
                    load()
                }
                .onFailure { e -> _uiState.update { it.copy(message = e.toAddressMessage("删除失败，请稍后重试")) } }
        }
    }

    fun consumeMessage() { _uiState.update { it.copy(message = null) } }
}

/** 401 读作未登录；其它失败取后端提示或 [fallback]。 */
internal fun Throwable.toAddressMessage(fallback: String): String = when {
    statusCodeOrNull() == 401 -> "请先登录"
    statusCodeOrNull() != null -> message ?: fallback
    else -> fallback
}
