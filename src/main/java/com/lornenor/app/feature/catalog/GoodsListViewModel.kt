/*
 * Drives a paged goods list. `init` stores the keyword and category once. `reload` and sort
 * changes restart at page 1, and `loadMore` appends the next page. Every path ends in `fetch`,
 * which reads the current state, maps the sort choice to a field and order, requests 20 items and
 * folds the result into the single `uiState` flow. The private `page` counter is shared by these
 * calls and must be set before `fetch` starts. A reload cancels the request still out, so an older
 * query's late answer never lands on the new list.
 */
package com.lornenor.app.feature.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.ProductRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class GoodsListViewModel @Inject constructor(
    private val productRepository: ProductRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(GoodsListUiState())
    val uiState: StateFlow<GoodsListUiState> = _uiState.asStateFlow()

    private var page = 1
    private var fetchJob: Job? = null

    /** 首次进入时注入参数并加载数据。已有数据或加载中时不重复触发。 */
    fun init(keyword: String?, categoryId: Long?) {
        // This guard stops a recreated screen from fetching again. A finished load that came back
        // empty leaves the list empty, so `init` can still run again in that case.
        if (_uiState.value.list.isNotEmpty() || _uiState.value.loading) return
        _uiState.update { it.copy(keyword = keyword.orEmpty(), categoryId = categoryId) }
        reload()
    }

    fun onSortChange(sort: GoodsSort) {
        _uiState.update {
            // Tapping PRICE while it is already selected flips the direction. Choosing any other
            // sort leaves `priceAsc` unchanged, so that direction is kept for later.
            if (sort == GoodsSort.PRICE && it.sort == GoodsSort.PRICE) {
                it.copy(priceAsc = !it.priceAsc)
            } else {
                it.copy(sort = sort)
            }
        }
        reload()
    }

    /** 重新加载第一页。 */
    fun reload() {
        page = 1
        // `canLoadMore` is reset to true so that an earlier last page or failure does not block
        // paging on the new query.
        _uiState.update { it.copy(loading = true, errorMessage = null, canLoadMore = true) }
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch { fetch(reset = true) }
    }

    /** 加载下一页；加载中或没有更多时不动作。 */
    fun loadMore() {
        val current = _uiState.value
        // Paging is refused during a first-page load, during another page load, or after the end
        // or a failure.
        if (current.loading || current.loadingMore || !current.canLoadMore) return
        _uiState.update { it.copy(loadingMore = true) }
        page++
        fetchJob = viewModelScope.launch { fetch(reset = false) }
    }

    private suspend fun fetch(reset: Boolean) {
        val s = _uiState.value
        // COMPREHENSIVE sends no sort. SALES is always sent with order false. PRICE sends the
        // current `priceAsc`.
        val (sortField, sortOrder) = when (s.sort) {
            GoodsSort.COMPREHENSIVE -> null to null
            GoodsSort.SALES -> "salesCount" to false
            GoodsSort.PRICE -> "price" to s.priceAsc
        }
        productRepository.getSpuPage(
            pageNo = page,
            pageSize = PAGE_SIZE,
            categoryId = s.categoryId,
            keyword = s.keyword.takeIf { it.isNotBlank() },
            sortField = sortField,
            sortAsc = sortOrder,
        ).onSuccess { newList ->
            _uiState.update {
                // On reset the list is replaced; otherwise the new items are appended. For
                // example, 20 returned items keep `canLoadMore` true, while 7 items end paging.
                it.copy(
                    list = if (reset) newList else it.list + newList,
                    loading = false,
                    loadingMore = false,
                    // 不足一页说明是最后一页，停止继续请求
                    canLoadMore = newList.size >= PAGE_SIZE,
                )
            }
        }.onFailure { e ->
            _uiState.update {
                // A failure stops further paging. Only a first-page failure shows a message, using
                // the fixed text when the exception has none.
                it.copy(
                    loading = false,
                    loadingMore = false,
                    canLoadMore = false,
                    errorMessage = if (reset) e.message ?: "加载失败，请重试" else null,
                )
            }
        }
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
