/*
 * Pages through the user's orders for one status filter. refresh reloads page 1 and replaces the
 * list, while loadMore appends the next page. Both run in loadJob, so a refresh cancels whichever
 * load is in flight. pageNo tracks the last page loaded, and hasMore is inferred from whether the
 * page came back full. The route calls onResume on every resume, which applies the entry status
 * once and then refreshes.
 */
package com.lornenor.app.feature.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.OrderRepository
import com.lornenor.app.core.model.Order
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class OrderListUiState(
    /** 当前状态页签；null 为「全部」。 */
    val status: Int? = null,
    val orders: List<Order> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)

@HiltViewModel
class OrderListViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(OrderListUiState())
    val uiState: StateFlow<OrderListUiState> = _uiState.asStateFlow()

    /**
     * Set by the first onResume or by any tab tap, so later resumes keep the user's tab instead of
     * reapplying initialStatus.
     */
    private var statusChosen = false
    private var pageNo = 1
    private var loadJob: Job? = null

    /** 页面每次回到前台时刷新；首次按入口给的状态打开。 */
    fun onResume(initialStatus: Int?) {
        if (!statusChosen) {
            statusChosen = true
            _uiState.update { it.copy(status = initialStatus) }
        }
        refresh()
    }

    fun selectStatus(status: Int?) {
        statusChosen = true
        if (status == _uiState.value.status) return
        _uiState.update { it.copy(status = status, orders = emptyList(), hasMore = false) }
        refresh()
    }

    fun refresh() {
        loadJob?.cancel()
        val status = _uiState.value.status
        // loadingMore is cleared here because a cancelled load-more job never runs its own reset.
        _uiState.update { it.copy(loading = true, loadingMore = false, error = null) }
        loadJob = viewModelScope.launch {
            orderRepository.getOrderPage(status, 1, PAGE_SIZE)
                .onSuccess { list ->
                    pageNo = 1
                    // A full page suggests there is more: 10 orders gives hasMore true and 7 gives
                    // false. An exact last page of 10 costs one more request, which returns fewer
                    // than 10 and ends paging.
                    _uiState.update { it.copy(loading = false, orders = list, hasMore = list.size == PAGE_SIZE) }
                }
                .onFailure { e -> _uiState.update { it.copy(loading = false, error = e.message ?: "加载失败") } }
        }
    }

    fun loadMore() {
        val state = _uiState.value
        // Skips while any load runs or once paging has ended; the snapshot's status is used so the
        // page matches the tab it was requested for.
        if (state.loading || state.loadingMore || !state.hasMore) return
        _uiState.update { it.copy(loadingMore = true) }
        loadJob = viewModelScope.launch {
            orderRepository.getOrderPage(state.status, pageNo + 1, PAGE_SIZE)
                .onSuccess { list ->
                    pageNo++
                    _uiState.update {
                        // distinctBy keeps the first copy of each id, so an order that shifted
                        // onto the next page between requests is not shown twice.
                        it.copy(
                            loadingMore = false,
                            orders = (it.orders + list).distinctBy { order -> order.id },
                            hasMore = list.size == PAGE_SIZE,
                        )
                    }
                }
                .onFailure { e -> _uiState.update { it.copy(loadingMore = false, message = e.message ?: "加载失败") } }
        }
    }

    fun confirmReceipt(orderId: Long) {
        viewModelScope.launch {
            orderRepository.receiveOrder(orderId)
                .onSuccess {
                    _uiState.update { it.copy(message = "已确认收货") }
                    refresh()
                }
                .onFailure { e -> _uiState.update { it.copy(message = e.message ?: "确认收货失败") } }
        }
    }

    fun consumeMessage() {
        _uiState.update { it.copy(message = null) }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
