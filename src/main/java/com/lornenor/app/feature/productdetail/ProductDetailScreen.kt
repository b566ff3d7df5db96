/*
 * Renders the product detail page: a route composable ties the screen to ProductDetailViewModel,
 * and a private screen composable draws it from ProductDetailUiState. The route starts loading for
 * spuId, collects the model's one-off events into navigation callbacks or toasts, and handles the
 * location permission flow before calling model.locate(). That flow moves through three paths:
 * permission already held, a rationale dialog, or the app settings page. The screen picks a
 * full-page body from the load phase, then always lays the bottom bar and SKU sheet over it. The
 * sheet's flavor and confirm verb come from the current SheetAction.
 */
package com.lornenor.app.feature.productdetail

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.common.util.ForegroundReturnGuard

private const val MAX_PROGRESS_SEGMENTS = 3
private val ScrimPlum = Color(0x8F1E163F)
private val PlaceholderWhite = Color(0xD9FFFFFF)

/**
 * 路由 Composable：绑定 ViewModel、分发一次性事件、管理权限弹窗。
 */
@Composable
public fun ProductDetailRoute(
    spuId: Long,
    onBack: () -> Unit,
    onBuyNow: (Long, Int) -> Unit,
    onOpenCart: () -> Unit,
    onNeedLogin: () -> Unit,
    onGoHome: () -> Unit,
    model: ProductDetailViewModel = hiltViewModel()
) {
    // Collection follows the lifecycle, so the screen stops taking updates while below STARTED and
    // picks up the latest state when it returns.
    val state by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on spuId, so recomposition never reloads; only a new spuId triggers another load.
    LaunchedEffect(spuId) { model.load(spuId) }

    // 定位：
    // - 已授权 -> locate()
    // - 永久拒绝 -> 跳转应用设置页
    // - 其他 -> 弹解释框，确认后拉系统权限
    var locationPermanentlyDenied by remember { mutableStateOf(false) }
    // When true, the rationale dialog is shown; it is cleared by confirm, cancel or dismiss.
    var showLocationRationale by remember { mutableStateOf(false) }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val granted = result.values.any { it } && hasLocationPermission(context)
        if (granted) {
            model.locate()
        } else {
            locationPermanentlyDenied = true
        }
    }
    // Keyed only on context and model because the lambda reads locationPermanentlyDenied through
    // its state delegate when it is called, so it always sees the current value.
    val onLocate = remember(context, model) {
        {
            when {
                hasLocationPermission(context) -> model.locate()
                locationPermanentlyDenied -> {
                    // ForegroundReturnGuard.skipNext() is called before the app is left for the
                    // settings screen.
                    ForegroundReturnGuard.skipNext()
                    context.startActivity(
                        Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            // A package URI with this app's package name opens this app's own
                            // details page in system settings.
                            data = Uri.fromParts(
                                "package",
                                context.packageName,
                                null
                            )
                            // Needed for startActivity when the context is not an Activity.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    )
                }

                else -> {
                    showLocationRationale = true
                }
            }
        }
    }
    if (showLocationRationale) {
        // Remembered so the dialog gets the same dismiss lambda while it stays visible.
        val dismissLocationRationale = remember { { showLocationRationale = false } }
        // Confirm first notifies the model through onLocationPermissionRequesting, then launches
        // the system request for LOCATION_PERMISSIONS.
        AlertDialog(
            onDismissRequest = dismissLocationRationale,
            confirmButton = {
                TextButton(
                    onClick = {
                        showLocationRationale = false
                        model.onLocationPermissionRequesting()
                        permissionLauncher.launch(LOCATION_PERMISSIONS)
                    }
                ) { Text(stringResource(R.string.location_rationale_open_settings)) }
            },
            dismissButton = {
                TextButton(
                    onClick = { showLocationRationale = false }
                ) { Text(stringResource(R.string.location_rationale_cancel)) }
            },
            title = { Text(stringResource(R.string.location_rationale_title)) },
            text = { Text(stringResource(R.string.location_rationale_body)) }
        )
    }

    // 回前台时仅在"被拒绝态"重试（用户可能在系统设置开启了权限再切回）。
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Reads uiState.value directly so the check uses the model's state at the moment of
        // resume, not the last composed snapshot.
        val isDeniedBeforeCheck = model.uiState.value.delivery == DeliveryState.Denied
        if (isDeniedBeforeCheck && hasLocationPermission(context)) {
            // Locating again only from Denied keeps each ordinary resume from starting a new
            // lookup.
            model.locate()
        }
    }

    // 一次性事件分发
    LaunchedEffect(model) {
        // Runs for as long as this composition holds the same model, so every event is handled
        // exactly once here.
        model.events.collect { event ->
            when (event) {
                is ProductDetailEvent.NavigateConfirmOrder ->
                    onBuyNow(event.cartItemId, event.spuId)

                is ProductDetailEvent.ShowToast ->
                    Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()

                is ProductDetailEvent.NeedLogin -> onNeedLogin()
            }
        }
    }

    // Method references are remembered per model so the callbacks stay stable and don't force
    // recomposition. onRetry also keys on spuId so a retry reloads the current product.
    ProductDetailScreen(
        state = state,
        onBack = onBack,
        onGoHome = onGoHome,
        onOpenCart = onOpenCart,
        onOpenSheet = remember(model) { model::openSheet },
        onCloseSheet = remember(model) { model::closeSheet },
        onSelectSpec = remember(model) { model::selectSpec },
        onQuantityChange = remember(model) { model::changeQuantity },
        onAddToCart = remember(model) { model::onAddToCartClick },
        onBuyNow = remember(model) { model::onBuyNowClick },
        onConfirmSheet = remember(model) { model::onSheetConfirm },
        onRetry = remember(model, spuId) { { model.load(spuId) } },
        onLocate = onLocate
    )
}

/**
 * Draws one frame of the page from state and only forwards user actions to the callbacks. It holds
 * no state of its own except the remembered price bounds.
 */
@Composable
private fun ProductDetailScreen(
    state: ProductDetailUiState,
    onBack: () -> Unit,
    onGoHome: () -> Unit,
    onOpenCart: () -> Unit,
    onOpenSheet: () -> Unit,
    onCloseSheet: () -> Unit,
    onSelectSpec: (Long, Long) -> Unit,
    onQuantityChange: (Int) -> Unit,
    onAddToCart: () -> Unit,
    onBuyNow: () -> Unit,
    onConfirmSheet: () -> Unit,
    onRetry: () -> Unit,
    onLocate: () -> Unit
) {
    // 宽屏判断：可用宽度 >= 860.dp
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // For example, 900.dp of available width gives wide = true; the flag is used only by
        // Content.
        val wide = maxWidth >= 860.dp
        Box(Modifier.fillMaxSize().background(DeepVoid)) {
            // Drawn before the phase body, so it sits beneath everything else in the Box.
            ColorPrismBackdrop()
            when (state.phase) {
                LoadPhase.Loading -> FullLoading()
                LoadPhase.Empty -> FullEmpty(onGoHome)
                LoadPhase.Error -> FullError(onRetry, onBack)
                LoadPhase.Content -> Content(
                    state, onBack, onGoHome, wide, onOpenSheet, onSelectSpec, onLocate
                )
            }
            // Present in every phase, but enabled only when state.hasDetail, so the buttons are
            // inert while loading, empty or failed.
            BottomBar(enabled = state.hasDetail, onOpenCart, onAddToCart, onBuyNow)
            // The sheet is always composed, and visibility is driven by state.sheet. Any action
            // other than None shows it.
            val sheetOpen = state.sheet != SheetAction.None
            // Recomputed only when detail changes. With no detail, both bounds fall back to 0.
            val openPriceMin = remember(state.detail) { state.detail?.effectivePriceMin() ?: 0L }
            val openPriceMax = remember(state.detail) { state.detail?.effectivePriceMax() ?: 0L }
            // SheetActions without a listed flavor fall back to SPEC with an empty confirm verb.
            // The quantity is capped by state.stock.
            LornenorSkuBottomSheet(
                visible = sheetOpen,
                skus = state.detail?.skus.orEmpty(),
                images = state.detail?.images.orEmpty(),
                categoryId = state.detail?.categoryId ?: 0,
                cartQuantities = state.cartQuantities,
                sheetFlavor = when (state.sheet) {
                    is SheetAction.ShowState -> SheetFlavor.STATE
                    is SheetAction.ShowCart -> SheetFlavor.CART
                    is SheetAction.ShowFp -> SheetFlavor.FP
                    is SheetAction.ShowSoldOutPill -> SheetFlavor.SOLDOUT
                    else -> SheetFlavor.SPEC
                },
                openPriceMin = openPriceMin,
                openPriceMax = openPriceMax,
                confirmVerb = when (val a = state.sheet) {
                    is SheetAction.ShowState -> a.verb
                    is SheetAction.ShowCart -> a.verb
                    is SheetAction.ShowFp -> FpPanelContract.sheetStateConfig().verb
                    else -> ""
                },
                onAddCart = onAddToCart,
                selections = state.sheetSelections,
                quantity = state.sheetQuantity,
                quantityLimit = state.stock,
                quantityError = state.sheetQuantityError,
                onSelect = onSelectSpec,
                onQuantityChange = onQuantityChange,
                onConfirm = onConfirmSheet,
                onDismiss = onCloseSheet,
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}
