/*
 * Renders the product at an index as a catalog list row that opens its id on click.
 */
package com.lornenor.app.feature.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lornenor.app.core.model.ProductSpu

internal class ProductListItemContent(
    private val items: List<ProductSpu>,
    private val categoryLabel: String,
    private val onOpenProduct: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val p = items[index]
        // Remembered per callback and product, so the click lambda stays the same between
        // recompositions.
        val open = remember(onOpenProduct, p) { { onOpenProduct(p.id) } }
        CatalogListRow(p, categoryLabel, open)
    }
}
