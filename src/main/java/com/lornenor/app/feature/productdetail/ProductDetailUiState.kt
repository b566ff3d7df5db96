/*
 * Immutable snapshot of the detail screen whose defaults mean loading, quantity one, sheet closed
 * and delivery pending.
 */
package com.lornenor.app.feature.productdetail

import com.lornenor.app.core.model.ProductSku
import com.lornenor.app.core.model.ProductSpuDetail

data class ProductDetailUiState(
    val loading: Boolean = true,
    val detail: ProductSpuDetail? = null,
    val error: String? = null,
    val errorKind: DetailErrorKind? = null,
    // spec selection
    val specGroups: List<SpecGroup> = emptyList(),
    val selected: Map<Long, Long> = emptyMap(),      // propertyId -> chosen propertyValueId
    val selectedSku: ProductSku? = null,
    val quantity: Int = 1,
    // sheet
    val sheetOpen: Boolean = false,
    val sheetAction: SheetAction = SheetAction.SELECT_SPEC,
    val submitting: Boolean = false,
    // delivery
    val delivery: DeliveryState = DeliveryState.Loading,
) {
    val isMultiSpec: Boolean get() = specGroups.isNotEmpty()
    /**
     * Chosen SKU first, then product detail, then 0; stock below follows the same chain.
     */
    val displayPrice: Int get() = selectedSku?.price ?: detail?.price ?: 0
    val availableStock: Int get() = selectedSku?.stock ?: detail?.stock ?: 0
    /**
     * Joins SKU value names with spaces, dropping blanks and 默认, so Red plus 默认 gives Red; all
     * dropped yields 默认, and no SKU yields 请选择规格.
     */
    val specSummary: String
        get() = selectedSku?.properties?.filter { it.valueName.isNotBlank() && it.valueName != "默认" }?.joinToString(" ") { it.valueName }
            ?.ifBlank { "默认" } ?: "请选择规格"
}
