/*
 * Immutable state for the category screen, with separate loading flags for categories and
 * products, an optional error message, and the chosen category, scene, view mode and sort;
 * priceAsc defaults to true.
 */
package com.lornenor.app.feature.catalog

import com.lornenor.app.core.model.ProductCategory
import com.lornenor.app.core.model.ProductSpu

data class CategoryUiState(
    val categoriesLoading: Boolean = false,
    val categories: List<ProductCategory> = emptyList(),
    val selectedCategoryId: Long? = null,
    val productsLoading: Boolean = false,
    val products: List<ProductSpu> = emptyList(),
    val errorMessage: String? = null,
    val viewMode: CategoryViewMode = CategoryViewMode.GRID,
    val selectedScene: Scene? = null,
    val sort: CategorySort = CategorySort.COMPREHENSIVE,
    val priceAsc: Boolean = true,
)
