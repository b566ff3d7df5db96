/*
 * State for the browse history screen, with a one-shot toast message.
 */
package com.lornenor.app.feature.mine

import com.lornenor.app.core.model.BrowseHistory

data class HistoryUiState(
    val isLoading: Boolean = false,
    val items: List<BrowseHistory> = emptyList(),
    /** 一次性提示，显示后由 consumeMessage 清除。 */
    val message: String? = null,
)
