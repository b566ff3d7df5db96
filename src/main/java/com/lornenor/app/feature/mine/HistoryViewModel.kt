/*
 * Keeps the browse-history screen state in one StateFlow. Construction loads the first page, and
 * clean() empties the list on success; a failure of either sets error text. The UI must call
 * consumeMessage after showing a message so that it is shown only once.
 */
package com.lornenor.app.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.BrowseHistoryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val browseHistoryRepository: BrowseHistoryRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(HistoryUiState())
    val uiState: StateFlow<HistoryUiState> = _uiState.asStateFlow()

    init { load() }

    fun load() {
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            // Only the first 30 entries are fetched. A failed result becomes an empty list and
            // its error text the message.
            val result = browseHistoryRepository.getPage(page = 1, pageSize = 30)
            val message = result.exceptionOrNull()?.let { it.message ?: "加载失败，请稍后重试" }
            _uiState.update { it.copy(isLoading = false, items = result.getOrNull() ?: emptyList(), message = message) }
        }
    }

    fun clean() {
        viewModelScope.launch {
            browseHistoryRepository.clean()
                .onSuccess {
                    // The list is emptied locally without fetching again from the repository.
                    _uiState.update { it.copy(items = emptyList(), message = "已清空浏览记录") }
                }
                .onFailure {
                    _uiState.update { s -> s.copy(message = it.message ?: "清空失败，请稍后重试") }
                }
        }
    }

    fun consumeMessage() { _uiState.update { it.copy(message = null) } }
}
