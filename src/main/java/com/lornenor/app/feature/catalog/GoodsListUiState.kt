package com.lornenor.app.feature.catalog

import com.lornenor.app.core.model.ProductSpu

/** 商品列表页状态：查询条件、已加载的商品、分页与排序。 */
data class GoodsListUiState(
    val keyword: String = "",
    val categoryId: Long? = null,
    val list: List<ProductSpu> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val canLoadMore: Boolean = true,
    val errorMessage: String? = null,
    val sort: GoodsSort = GoodsSort.COMPREHENSIVE,
    val priceAsc: Boolean = true,
) {
    /** 加载完成、没有出错且一件商品都没有。 */
    val isEmpty: Boolean get() = !loading && errorMessage == null && list.isEmpty()
}
