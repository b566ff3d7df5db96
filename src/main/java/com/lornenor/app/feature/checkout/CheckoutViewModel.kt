/*
 * Drives the checkout page. start turns the route arguments into a CheckoutSource once, load asks
 * OrderRepository to settle that source with the chosen address, and submit creates the order
 * using the settlement's address. Every result lands in the one CheckoutUiState flow. created and
 * message are one-shot fields: the page clears them through consumeCreated and consumeMessage
 * after acting on them. load and submit do nothing while source is null, so start must run first.
 */
package com.lornenor.app.feature.checkout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.OrderRepository
import com.lornenor.app.core.model.CheckoutSource
import com.lornenor.app.core.model.CreatedOrder
import com.lornenor.app.core.model.Settlement
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * loading starts true, so the page shows progress until start either rejects the arguments or the
 * first load answers.
 */
data class CheckoutUiState(
    val loading: Boolean = true,
    val settlement: Settlement? = null,
    val error: String? = null,
    val submitting: Boolean = false,
    val message: String? = null,
    /** 下单成功后的订单，页面据此去支付并清掉。 */
    val created: CreatedOrder? = null,
)

@HiltViewModel
class CheckoutViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(CheckoutUiState())
    val uiState: StateFlow<CheckoutUiState> = _uiState.asStateFlow()

    /**
     * Set only by start. Once it is non-null, later start calls return at once, so the first
     * arguments stay in force.
     */
    private var source: CheckoutSource? = null
    /** 选中的地址；为空时由后端带出默认地址。 */
    private var addressId: Long? = null

    /** 路由参数：立即购买给 skuId + count，购物车结算给逗号分隔的 cartIds。 */
    fun start(skuId: String?, count: String?, cartIds: String?) {
        if (source != null) return
        // Blank or non-numeric entries are dropped, so "3, x,5" gives [3, 5] and ",," gives an
        // empty list.
        val ids = cartIds?.split(',')?.mapNotNull { it.trim().toLongOrNull() }.orEmpty()
        source = when {
            // A numeric skuId wins over cartIds. A missing or non-numeric count falls back to 1.
            skuId?.toLongOrNull() != null -> CheckoutSource(skuId = skuId.toLong(), count = count?.toIntOrNull() ?: 1)
            ids.isNotEmpty() -> CheckoutSource(cartIds = ids)
            else -> null
        }
        if (source == null) _uiState.update { it.copy(loading = false, error = "结算参数不正确") } else load()
    }

    /** 地址选择页带回的地址 id。 */
    fun selectAddress(id: Long?) {
        // Picking the address that is already selected does not trigger another settlement
        // request.
        if (id == null || id == addressId) return
        addressId = id
        load()
    }

    fun load() {
        val from = source ?: return
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            orderRepository.settleOrder(from, addressId)
                .onSuccess { s -> _uiState.update { it.copy(loading = false, settlement = s) } }
                .onFailure { e -> _uiState.update { it.copy(loading = false, error = e.message ?: "加载失败") } }
        }
    }

    fun submit() {
        val from = source ?: return
        val state = _uiState.value
        // Blocks a second tap while an order is being created, and allows submitting only after a
        // settlement has loaded.
        if (state.submitting || state.settlement == null) return
        // The address comes from the settlement rather than addressId, so the order uses whatever
        // address the backend resolved, including its default.
        val address = state.settlement.address
        if (address == null) {
            _uiState.update { it.copy(message = "请先添加收货地址") }
            return
        }
        _uiState.update { it.copy(submitting = true) }
        viewModelScope.launch {
            orderRepository.createOrder(from, address.id)
                .onSuccess { created -> _uiState.update { it.copy(submitting = false, created = created) } }
                .onFailure { e -> _uiState.update { it.copy(submitting = false, message = e.message ?: "下单失败") } }
        }
    }

    fun consumeCreated() = _uiState.update { it.copy(created = null) }

    fun consumeMessage() = _uiState.update { it.copy(message = null) }
}
