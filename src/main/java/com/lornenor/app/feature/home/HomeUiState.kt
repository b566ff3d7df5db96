/*
 * Immutable snapshot of the home screen: page, products keyed by id, categories, banners, a paged
 * recommend list and channel products, each with a loading flag.
 */
package com.lornenor.app.feature.home

import com.lornenor.app.core.model.Banner
import com.lornenor.app.core.model.DiyPage
import com.lornenor.app.core.model.ProductCategory
import com.lornenor.app.core.model.ProductSpu

/**
 * The defaults give an empty, idle state with no error, and assume more recommendations can be
 * loaded.
 */
data class HomeUiState(
    val loading: Boolean = false,
    val page: DiyPage? = null,
    val products: Map<Long, ProductSpu> = emptyMap(),
    val categories: List<ProductCategory> = emptyList(),
    val banners: List<Banner> = emptyList(),
    val recommend: List<ProductSpu> = emptyList(),
    val recommendHasMore: Boolean = true,
    val loadingMore: Boolean = false,
    val feedAd: Banner? = null,
    val error: String? = null,
    val selectedChannelId: Long? = null,
    val channelProducts: List<ProductSpu> = emptyList(),
    val channelLoading: Boolean = false,
)
