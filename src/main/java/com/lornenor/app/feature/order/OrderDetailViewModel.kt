/*
 * Holds one order's detail state in a single StateFlow. load fetches the order through
 * OrderRepository. confirmReceipt posts the receipt and then calls load again to pick up the new
 * status. consumeMessage clears the one-shot message field.
 */
package com.lornenor.app.feature.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.OrderRepository
import com.lornenor.app.core.model.Order
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class OrderDetailUiState(
    val loading: Boolean = true,
    val order: Order? = null,
    val error: String? = null,
    val submitting: Boolean = false,
    val message: String? = null,
)

@HiltViewModel
class OrderDetailViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(OrderDetailUiState())
    val uiState: StateFlow<OrderDetailUiState> = _uiState.asStateFlow()

    fun load(orderId: Long) {
        // The spinner shows only on the first load; a reload keeps the current order on screen and
        // just clears the old error.
        _uiState.update { it.copy(loading = it.order == null, error = null) }
        viewModelScope.launch {
            orderRepository.getOrder(orderId)
                .onSuccess { order -> _uiState.update { it.copy(loading = false, order = order) } }
                .onFailure { e -> _uiState.update { it.copy(loading = false, error = e.message ?: "加载失败") } }
        }
    }

    fun confirmReceipt() {
        val order = _uiState.value.order ?: return
        // Repeated taps while a receipt request is in flight are dropped; submitting is set before
        // the coroutine starts, so a second call sees it.
        if (_uiState.value.submitting) return
        _uiState.update { it.copy(submitting = true) }
        viewModelScope.launch {
            orderRepository.receiveOrder(order.id)
                .onSuccess {
                    _uiState.update { it.copy(submitting = false, message = "已确认收货") }
                    // Reloads so the order shows its updated status; load leaves loading false
                    // here because the order is already present.
                    load(order.id)
                }
                .onFailure { e -> _uiState.update { it.copy(submitting = false, message = e.message ?: "确认收货失败") } }
        }
    }

    fun consumeMessage() {
        _uiState.update { it.copy(message = null) }
    }
}
