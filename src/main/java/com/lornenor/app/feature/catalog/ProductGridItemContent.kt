/*
 * Renders the product at an index as a catalog grid card that opens its id on click.
 */
package com.lornenor.app.feature.catalog

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lornenor.app.core.model.ProductSpu

internal class ProductGridItemContent(
    private val items: List<ProductSpu>,
    private val categoryLabel: String,
    private val onOpenProduct: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val p = items[index]
        // Rebuilt only when the callback or product changes, so the click lambda stays stable
        // across recompositions.
        val open = remember(onOpenProduct, p) { { onOpenProduct(p.id) } }
        CatalogGridCard(p, categoryLabel, open)
    }
}
