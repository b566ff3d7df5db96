package com.lornenor.app.feature.catalog

import com.lornenor.app.core.model.ProductSpu

/** 搜索页状态；searched 表示至少完成过一次搜索。 */
data class SearchUiState(
    val query: String = "",
    val loading: Boolean = false,
    val results: List<ProductSpu> = emptyList(),
    val error: String? = null,
    val searched: Boolean = false,
    val history: List<String> = emptyList(),
)
