/*
 * Search page state: the typed query, the first page of matches for the last search and the
 * history kept on the device. Each search is saved to history first; only the newest search may
 * write its answer, so a slow earlier answer never replaces a later one.
 */
package com.lornenor.app.feature.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.ProductRepository
import com.lornenor.app.core.datastore.SearchHistoryDataSource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val productRepository: ProductRepository,
    private val searchHistory: SearchHistoryDataSource,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    private var latestSearch = 0

    init {
        viewModelScope.launch {
            searchHistory.history.collect { history -> _uiState.update { it.copy(history = history) } }
        }
    }

    fun onQueryChange(query: String) {
        _uiState.update { it.copy(query = query) }
    }

    fun onHistoryClick(keyword: String) {
        onQueryChange(keyword)
        search()
    }

    /** 搜索当前输入；空白输入不动作。 */
    fun search() {
        val keyword = _uiState.value.query.trim()
        if (keyword.isEmpty()) return
        val request = ++latestSearch
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            searchHistory.add(keyword)
            val result = productRepository.getSpuPage(
                pageNo = 1,
                pageSize = PAGE_SIZE,
                categoryId = null,
                keyword = keyword,
                sortField = null,
                sortAsc = null,
            )
            if (request != latestSearch) return@launch
            _uiState.update {
                result.fold(
                    onSuccess = { list -> it.copy(loading = false, searched = true, results = list) },
                    onFailure = { e -> it.copy(loading = false, searched = true, error = e.message ?: "搜索失败") },
                )
            }
        }
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
