package com.lornenor.app.feature.cart

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.CartRepository
import com.lornenor.app.core.model.CartItem
import com.lornenor.app.core.network.model.statusCodeOrNull
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class CartUiState(
    val loading: Boolean = true,
    val items: List<CartItem> = emptyList(),
    val needLogin: Boolean = false,
    val error: String? = null,
    /** 管理模式：底栏由结算换成删除。 */
    val managing: Boolean = false,
    /** 待确认的删除：「再想想」留下，「删除」删掉。 */
    val pendingDelete: PendingDelete? = null,
    val message: String? = null,
    /** 每次购物车改动后加一，页面据此回调 onCartChanged。 */
    val changes: Int = 0,
) {
    val selectedItems: List<CartItem> get() = items.filter { it.selected }
    val selectedTotal: Long get() = selectedItems.sumOf { it.price * it.count }
    val allSelected: Boolean get() = items.isNotEmpty() && items.all { it.selected }
}

@HiltViewModel
class CartViewModel @Inject constructor(
    private val cartRepository: CartRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(CartUiState())
    val uiState: StateFlow<CartUiState> = _uiState.asStateFlow()

    fun load() {
        viewModelScope.launch {
            cartRepository.getCartList()
                .onSuccess { items -> _uiState.update { it.copy(loading = false, items = items, needLogin = false, error = null) } }
                .onFailure { e ->
                    _uiState.update {
                        if (e.statusCodeOrNull() == 401) it.copy(loading = false, items = emptyList(), needLogin = true)
                        else it.copy(loading = false, error = e.message ?: "加载失败")
                    }
                }
        }
    }

    fun toggleSelect(item: CartItem) = select(listOf(item.id), !item.selected)

    fun toggleSelectAll() {
        val state = _uiState.value
        select(state.items.map { it.id }, !state.allSelected)
    }

    private fun select(ids: List<Long>, selected: Boolean) {
        if (ids.isEmpty()) return
        _uiState.update { s -> s.copy(items = s.items.map { if (it.id in ids) it.copy(selected = selected) else it }) }
        viewModelScope.launch {
            cartRepository.updateSelected(ids, selected).onFailure { e -> fail(e) }
        }
    }

    /** 数量在 1 至库存之间；越界给提示，不发请求。 */
    fun changeCount(item: CartItem, count: Int) {
        when {
            count < 1 -> _uiState.update { it.copy(message = "至少购买 1 件") }
            count > item.stock -> _uiState.update { it.copy(message = "库存不足，最多可购买 ${item.stock} 件") }
            else -> viewModelScope.launch {
                cartRepository.updateCount(item.id, count)
                    .onSuccess { changed() }
                    .onFailure { e -> fail(e) }
            }
        }
    }

    fun toggleManage() = _uiState.update { it.copy(managing = !it.managing) }

    fun requestDelete() {
        val ids = _uiState.value.selectedItems.map { it.id }
        if (ids.isEmpty()) {
            _uiState.update { it.copy(message = "请选择要删除的藏品") }
            return
        }
        _uiState.update { it.copy(pendingDelete = PendingDelete(ids, "确定删除选中的 ${ids.size} 件藏品吗？")) }
    }

    /** 「再想想」：不删。 */
    fun keep() = _uiState.update { it.copy(pendingDelete = null) }

    fun confirmDelete() {
        val pending = _uiState.value.pendingDelete ?: return
        _uiState.update { it.copy(pendingDelete = null) }
        viewModelScope.launch {
            cartRepository.deleteCart(pending.ids)
                .onSuccess {
                    _uiState.update { it.copy(message = "已删除", managing = false) }
                    changed()
                }
                .onFailure { e -> fail(e) }
        }
    }

    fun consumeMessage() = _uiState.update { it.copy(message = null) }

    private fun changed() {
        _uiState.update { it.copy(changes = it.changes + 1) }
        load()
    }

    private fun fail(e: Throwable) {
        _uiState.update { it.copy(message = e.message ?: "操作失败") }
        load()
    }
}
