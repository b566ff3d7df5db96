/*
 * Renders the product detail page as a Scaffold with a padded content area, a bottom action bar
 * and a modal spec-selection sheet. The composable keeps no state of its own: visibility comes
 * from uiState and every user action goes to a callback. Dismissing the sheet only calls
 * onCloseSheet, so the sheet stays until uiState.sheetOpen turns false.
 */
package com.lornenor.app.feature.productdetail

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lornenor.app.core.designsystem.theme.NeutralWhite

// Walks the ContextWrapper chain up to the hosting Activity, if any.
private fun Context.findActivity(): Activity? {
    var current: Context = this
    while (current !is Activity) {
        // A context that is neither an Activity nor a wrapper ends the walk with null.
        if (current !is ContextWrapper) return null
        current = current.baseContext
    }
    return current
}

/** 商品页（含规格选择底部弹层）。 */
@Composable
fun ProductDetailScreen(
    uiState: ProductDetailUiState,
    onBack: () -> Unit,
    onGoHome: () -> Unit,
    onOpenCart: () -> Unit,
    onOpenSheet: () -> Unit,
    onCloseSheet: () -> Unit,
    onSelectSpec: (Long, Long) -> Unit,
    onChangeQuantity: (Int) -> Unit,
    onAddToCart: () -> Unit,
    onBuyNow: () -> Unit,
    onSheetConfirm: () -> Unit,
    onRetry: () -> Unit,
    onSelectLocation: () -> Unit = {},
) {
    // Read during composition so the contact-service lambda can use it later, on click.
    val context = LocalContext.current
    Scaffold(
        bottomBar = {
            if (uiState.detail != null) {
                // Shown only once detail is loaded, so cart and buy actions can't fire while
                // loading or after an error.
                BottomBar(
                    onOpenCart = onOpenCart,
                    onAddToCart = onAddToCart,
                    onBuyNow = onBuyNow,
                    onContactService = {
                        Toast.makeText(context, "请在「账户 → 专属买手客服」联系我们", Toast.LENGTH_SHORT).show()
                    },
                )
            }
        },
    ) { padding ->
        ProductDetailContent(
            modifier = Modifier.padding(padding),
            uiState = uiState,
            onBack = onBack,
            onOpenSheet = onOpenSheet,
            onSelectLocation = onSelectLocation,
            onRetry = onRetry,
            onGoHome = onGoHome,
        )
    }

    // Both checks are needed: sheetOpen alone would open the sheet even with no product loaded.
    if (uiState.sheetOpen && uiState.detail != null) {
        // Opens fully expanded with no half-height stop. The state leaves composition with the
        // sheet, so each opening starts fresh.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = onCloseSheet,
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp),
            containerColor = NeutralWhite,
            dragHandle = null,
        ) {
            // The sheet's add button calls onSheetConfirm rather than onAddToCart, so confirming
            // inside the sheet is handled apart from the bottom-bar action.
            SpecSheet(
                uiState = uiState,
                onSelectSpec = onSelectSpec,
                onChangeQuantity = onChangeQuantity,
                onClose = onCloseSheet,
                onAddToCart = onSheetConfirm,
            )
        }
    }
}
