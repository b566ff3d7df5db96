/*
 * Renders the product detail page: a route composable ties the screen to ProductDetailViewModel,
 * and a screen composable draws it from ProductDetailUiState. The route starts loading for
 * spuId, collects the model's one-off events into navigation callbacks or toasts, and handles the
 * location permission flow before calling model.locate(). That flow moves through three paths:
 * permission already held, a rationale dialog, or the app settings page. The screen shows a
 * loading, error or content body, the bottom bar once the detail is loaded, and the spec sheet;
 * the sheet's confirm label comes from the current SheetAction. The helpers below follow.
 */
package com.lornenor.app.feature.productdetail

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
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
import androidx.core.app.ActivityCompat
import com.lornenor.app.R
import androidx.compose.material3.CircularProgressIndicator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.lornenor.app.core.model.ProductSpuDetail
import kotlin.text.Regex
import kotlin.text.RegexOption
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Share
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import coil3.compose.AsyncImage
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.inkPrimary
import com.lornenor.app.core.designsystem.theme.neutralWhite
import com.lornenor.app.core.designsystem.theme.plumDeep
import com.lornenor.app.core.designsystem.theme.surfaceWell
import androidx.compose.foundation.border
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.text.style.TextDecoration
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.theme.berry
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.inkFaint
import com.lornenor.app.core.designsystem.theme.jade
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.ui.text.style.TextOverflow
import com.lornenor.app.core.designsystem.theme.BorderLine
import com.lornenor.app.core.designsystem.theme.Ink
import com.lornenor.app.core.designsystem.theme.InkFaint
import com.lornenor.app.core.designsystem.theme.InkMuted
import android.text.Html
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import com.lornenor.app.core.designsystem.theme.ink2
import com.lornenor.app.core.designsystem.theme.surfaceTint
import java.net.URLDecoder
import kotlin.text.Charsets
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.icons.outlined.HeadsetMic
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import com.lornenor.app.core.designsystem.theme.PlumDeep
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.platform.LocalConfiguration
import com.lornenor.app.core.designsystem.theme.Berry
import com.lornenor.app.core.designsystem.theme.Canvas
import com.lornenor.app.core.designsystem.theme.SurfaceWell
import androidx.compose.ui.text.style.TextAlign
import com.lornenor.app.core.designsystem.theme.canvas
import com.lornenor.app.core.designsystem.theme.iris
import com.lornenor.app.core.designsystem.theme.irisSoft
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import com.lornenor.app.core.designsystem.component.MallStateAction
import com.lornenor.app.core.designsystem.component.MallStateView
import androidx.compose.foundation.layout.wrapContentHeight

private const val MAX_PROGRESS_SEGMENTS = 3
/**
 * Translucent backdrop behind the back-to-top label, so the content stays faintly visible beneath
 * it.
 */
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
    onCartTab: () -> Unit,
    onLoginRequired: () -> Unit,
    onHomeTab: () -> Unit,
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
            // Refused for good once the system no longer offers a rationale for any of them.
            locationPermanentlyDenied = context.findActivity()?.let { activity ->
                LOCATION_PERMISSIONS.none { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
            } ?: true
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
                is ProductDetailEvent.BuyNow ->
                    onBuyNow(event.skuId, event.count)

                is ProductDetailEvent.Toast ->
                    Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()

                is ProductDetailEvent.AddedToCart ->
                    Toast.makeText(context, "已加入备购清单", Toast.LENGTH_SHORT).show()

                is ProductDetailEvent.NeedLogin -> onLoginRequired()
            }
        }
    }

    // Method references are remembered per model so the callbacks stay stable and don't force
    // recomposition. onRetry also keys on spuId so a retry reloads the current product.
    ProductDetailScreen(
        uiState = state,
        onBack = onBack,
        onGoHome = onHomeTab,
        onOpenCart = onCartTab,
        onOpenSheet = remember(model) { model::openSheet },
        onCloseSheet = remember(model) { model::closeSheet },
        onSelectSpec = remember(model) { model::selectSpec },
        onChangeQuantity = remember(model) { model::changeQuantity },
        onAddToCart = remember(model) { model::onAddToCartClick },
        onBuyNow = remember(model) { model::onBuyNowClick },
        onSheetConfirm = remember(model) { model::onSheetConfirm },
        onRetry = remember(model, spuId) { { model.load(spuId) } },
        onSelectLocation = onLocate
    )
}

/*
 * Renders the product detail page as a Scaffold with a padded content area, a bottom action bar
 * and a modal spec-selection sheet. The composable keeps no state of its own: visibility comes
 * from uiState and every user action goes to a callback. Dismissing the sheet only calls
 * onCloseSheet, so the sheet stays until uiState.sheetOpen turns false.
 */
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
                    onCartClick = onOpenCart,
                    onAddToCartClick = onAddToCart,
                    onCheckoutClick = onBuyNow,
                    onServiceClick = {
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
                state = uiState,
                onSelectSpec = onSelectSpec,
                onQuantityChange = onChangeQuantity,
                onDismiss = onCloseSheet,
                onConfirm = onSheetConfirm,
            )
        }
    }
}

// The page body below the bottom bar: a spinner while loading, the error page when loading
// failed, otherwise the detail content.
@Composable
private fun ProductDetailContent(
    modifier: Modifier,
    uiState: ProductDetailUiState,
    onBack: () -> Unit,
    onOpenSheet: () -> Unit,
    onSelectLocation: () -> Unit,
    onRetry: () -> Unit,
    onGoHome: () -> Unit,
) {
    Box(modifier.fillMaxSize().background(Canvas), contentAlignment = Alignment.Center) {
        when {
            uiState.detail != null -> DetailContent(uiState, onBack, onSpecClick = onOpenSheet, onDeliveryClick = onSelectLocation)
            uiState.loading -> CircularProgressIndicator(color = PlumDeep)
            else -> ErrorState(uiState.errorKind, onRetry, onBack, onGoHome)
        }
    }
}

/*
 * Builds the scrolling product detail page from a ProductDetailUiState. It derives a gallery image
 * list, a trimmed title, an optional subtitle and optional description HTML, then passes them to
 * the section composables in order. A shared scroll state drives both the column and a floating
 * back-to-top button, and a remembered coroutine scope runs that button's scroll animation.
 */
// Lays out the gallery, info card, cell group and parameter card in a scrolling
// column, with a "back to top" button shown once the list is scrolled down.
@Composable
private fun DetailContent(
    state: ProductDetailUiState,
    onBack: () -> Unit,
    onSpecClick: () -> Unit,
    onDeliveryClick: () -> Unit,
) {
    // Until a detail is loaded, nothing is drawn at all.
    val detail = state.detail ?: return
    val context = LocalContext.current
    // Falls back to the single picUrl when there are no slider images; if picUrl is also null, the
    // gallery gets an empty list.
    val images = detail.sliderPicUrls.ifEmpty { listOfNotNull(detail.picUrl) }

    val scrollState = rememberScrollState()
    // animateScrollTo suspends, so the click handler launches it in this composition-bound scope.
    val scope = rememberCoroutineScope()

    val cleanTitle = detail.name.trim()
    // The subtitle becomes null when it is blank or equals the title once both pass through
    // normalizedDetailText.
    val cleanSubtitle = detail.introduction?.trim()?.takeIf { it.isNotBlank() && normalizedDetailText(it) != normalizedDetailText(cleanTitle) }
    // Drop the description when it is empty (and has no images) or only repeats the title or subtitle.
    val descriptionHtml = detail.description?.trim()?.takeUnless { description ->
        val normalizedText = normalizedDetailText(description)
        // An img tag only counts when its src is quoted and non-empty, so src="" does not keep an
        // otherwise blank description.
        val hasImage = Regex("""<img\b[^>]*\bsrc\s*=\s*[\"'][^\"']+[\"']""", RegexOption.IGNORE_CASE).containsMatchIn(decodeHtml(description))
        (normalizedText.isBlank() && !hasImage) ||
            normalizedText == normalizedDetailText(cleanTitle) ||
            normalizedText == normalizedDetailText(cleanSubtitle.orEmpty())
    }

    // The button is a sibling of the scrolling column inside this Box, so it stays pinned while
    // the content moves.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
        ) {
            // Share has no real action and only shows a short toast.
            GalleryArea(images = images, name = detail.name, onBack = onBack, onShare = { Toast.makeText(context, "分享功能暂未开放", Toast.LENGTH_SHORT).show() })
            InfoCard(state = state, title = cleanTitle, subtitle = cleanSubtitle)
            Spacer(Modifier.height(10.dp))
            CellGroup(state = state, onSpecClick = onSpecClick, onDeliveryClick = onDeliveryClick)
            Spacer(Modifier.height(10.dp))
            ParamCard(detail = detail, description = descriptionHtml)
        }

        // scrollState.value is in pixels, so the button appears at 241 px of scroll and is gone at
        // 240 or less.
        if (scrollState.value > 240) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 16.dp, bottom = 14.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(ScrimPlum)
                    .clickable { scope.launch { scrollState.animateScrollTo(0) } }
                    .padding(horizontal = 13.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("↑ 顶部", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/*
 * Renders the top of a product detail screen: a back/share bar, then an image gallery that is
 * either a swipeable pager or a large placeholder letter when the image list is empty. One pager
 * state drives both the pager and the segmented indicator below it, so swiping updates the
 * highlighted segment on the next recomposition. Callers supply the image URLs, the product name,
 * and the back and share callbacks.
 */
// Gallery area of the product detail screen: the top bar with back and share buttons, the
// swipeable image pager (or a placeholder initial when there are no images), and the row of
// page indicators.
@Composable
private fun GalleryArea(images: List<String>, name: String, onBack: () -> Unit, onShare: () -> Unit) {
    // The name is trimmed so that leading spaces don't become the placeholder; an empty or blank
    // name gives a null first character, and the fixed fallback string is used instead.
    val initial = name.trim().firstOrNull()?.toString() ?: "商"
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(neutralWhite)
            .statusBarsPadding()
            .padding(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 14.dp),
    ) {
        // 顶栏：返回 + 分享
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The back button passes no icon vector and gives a text glyph as its content; the
            // share button below passes a vector and no content.
            CircleIconButton(null, "返回", onBack) {
                Text("‹", style = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold, color = inkPrimary))
            }
            // The weighted spacer takes all free width, which pins share to the far end of the
            // row.
            Spacer(Modifier.weight(1f))
            CircleIconButton(Icons.Outlined.Share, "分享", onShare)
        }

        // 图片区：可左右滑动的 HorizontalPager（≥1 张；无图退化为首字占位）。
        val pagerState = rememberPagerState(pageCount = { images.size.coerceAtLeast(1) })
        // The pager state above is created outside the empty check so that the indicator row can
        // read currentPage; with no images, pageCount is forced to 1 but no pager is ever
        // composed.
        Box(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .aspectRatio(1.0869565f)
                .clip(RoundedCornerShape(18.dp))
                .background(surfaceWell),
            contentAlignment = Alignment.Center,
        ) {
            if (images.isEmpty()) {
                // 无图：首字占位
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        initial,
                        color = inkMuted,
                        fontSize = 64.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
            } else {
                // When this branch runs, pageCount equals images.size, so each page index is a
                // valid position in the list.
                HorizontalPager(state = pagerState, Modifier.fillMaxSize()) { page ->
                    AsyncImage(
                        model = images[page],
                        contentDescription = name,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }

        // 图片切换条：多张图轮播指示。最多展示 3 段，超过 3 张时用当前页归一化到 3 段。
        if (images.size > 1) {
            // The indicator has at most three segments however many images there are; with two
            // images it has two.
            val segmentCount = minOf(images.size, MAX_PROGRESS_SEGMENTS)
            // Maps the current page proportionally onto the segments, using integer division. For
            // example, with 5 images: pages 0–1 map to segment 0, pages 2–3 to segment 1, and page
            // 4 to segment 2. Because currentPage is below images.size, the result always stays
            // under segmentCount.
            val activeSegment = (pagerState.currentPage * segmentCount) / images.size
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each segment has equal weight, so the segments split the row width evenly around
                // the 6.dp gaps, and only the active index is drawn in the accent color.
                repeat(segmentCount) { i ->
                    Box(
                        Modifier
                            .weight(1f)
                            .height(3.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(if (i == activeSegment) plumDeep else borderLine),
                    )
                }
            }
        }
    }
}

/*
 * Renders the product detail info card with Jetpack Compose from a ProductDetailUiState plus a
 * title and optional subtitle supplied by the caller. The shown price and stock come from the
 * state-level displayPrice and availableStock, while the market price and sales count come from
 * state.detail.
 */
// Card with the price, sales and stock line, the title and subtitle, and the
// service promises of the product. Draws nothing while the detail is missing.
@Composable
private fun InfoCard(
    state: ProductDetailUiState,
    title: String,
    subtitle: String?,
) {
    // The early return makes the composable emit no UI at all when state.detail is null, so
    // callers need no null check of their own.
    val detail = state.detail ?: return
    // Modifier order matters: the first padding sits outside the clip and acts as a margin around
    // the rounded card, while the final 15dp padding comes after the border and insets the content
    // inside it.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = 14.dp, top = 10.dp, end = 14.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(neutralWhite)
            .border(1.dp, borderLine, RoundedCornerShape(18.dp))
            .padding(15.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Bottom,
        ) {
            // Every text in this row uses alignByBaseline, so the 14sp symbol, the 28sp price and
            // the 11sp strike-through price share one text baseline despite their different sizes.
            Text(
                "¥",
                color = berry,
                fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.alignByBaseline(),
            )
            Text(
                PriceUtils.fenToYuan(state.displayPrice),
                color = berry,
                fontSize = 28.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.alignByBaseline(),
            )
            // The struck-through market price appears only when it is non-null and strictly
            // greater than displayPrice, in the same units. For example, 12900 against 9900 is
            // shown, while 9900 against 9900 is hidden.
            detail.marketPrice?.takeIf { it > state.displayPrice }?.let { market ->
                Text(
                    text = "¥${PriceUtils.fenToYuan(market)}",
                    color = inkFaint,
                    fontSize = 11.sp,
                    textDecoration = TextDecoration.LineThrough,
                    modifier = Modifier
                        .alignByBaseline()
                        .padding(start = 6.dp),
                )
            }
            // The weighted spacer takes all the leftover width, which pushes the sales and stock
            // text to the right edge.
            Spacer(Modifier.weight(1f))
            // Negative counts are clamped before display, so a sales count of -3 renders as 0.
            Text(
                text = "已售 ${detail.salesCount.coerceAtLeast(0)} · 库存 ${state.availableStock.coerceAtLeast(0)}",
                color = inkMuted,
                fontSize = 11.5.sp,
                modifier = Modifier.alignByBaseline(),
            )
        }
        Text(
            text = title,
            color = ink,
            fontSize = 16.sp,
            lineHeight = 22.7.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 10.dp),
        )
        // A null, empty or whitespace-only subtitle skips both the text and its 6dp top gap.
        // Inside the block, subtitle is smart-cast to non-null.
        if (!subtitle.isNullOrBlank()) {
            Text(
                text = subtitle,
                color = inkMuted,
                fontSize = 12.sp,
                lineHeight = 17.sp,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
        HorizontalDivider(
            Modifier.padding(top = 10.dp),
            thickness = 1.dp,
            color = borderLine,
        )
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // These three promise labels are fixed strings and are the same for every product,
            // whatever the state holds.
            Text("正品直供", color = jade, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
            Text("满¥99免邮", color = jade, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
            Text("7天无忧退换", color = jade, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/*
 * Renders a rounded card on the product detail screen with two rows: the chosen specification and
 * the delivery status. CellGroup builds each row's text from ProductDetailUiState and hands it to
 * SpecCell. SpecCell lays out a title, a one-line value and a trailing arrow, and adds a tap
 * handler only when it is given one. Spec taps always reach onSpecClick, while delivery taps reach
 * onDeliveryClick only in the states that still need a location.
 */
@Composable
private fun CellGroup(
    state: ProductDetailUiState,
    onSpecClick: () -> Unit,
    onDeliveryClick: () -> Unit
) {
    // With no detail loaded, the whole card is skipped and nothing is drawn.
    val detail = state.detail ?: return
    // The count never drops below one, so an empty sku list still reads as 1 option, while 3 skus
    // read as 3.
    val skuCount = detail.skus.size.coerceAtLeast(1)
    val specValue = if (state.isMultiSpec) "已选：${state.specSummary}（共 $skuCount 款可选）"
    else "默认规格（共 $skuCount 款可选）"
    // The when has no else branch, so as an expression it must cover every DeliveryState, and a
    // new state needs its own text here before the code compiles.
    val deliveryText = when (val d = state.delivery) {
        is DeliveryState.Resolved -> "送至 ${d.area} · 预计明日送达"
        DeliveryState.NeedLocation -> "点击获取当前位置"
        DeliveryState.Loading -> "正在获取位置…"
        DeliveryState.Denied -> "未开启定位，点击获取位置"
        DeliveryState.Failed -> "定位失败，点击重新定位"
    }

    // Clipping comes before the background so the white fill takes the rounded corners, and the
    // border reuses the same 18dp shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(NeutralWhite)
            .border(1.dp, BorderLine, RoundedCornerShape(18.dp))
    ) {
        // Only the second cell draws a divider, placed above itself, so exactly one line separates
        // the two rows.
        SpecCell(
            title = "规格",
            value = specValue,
            showDivider = false,
            onClick = onSpecClick
        )
        // Delivery is only clickable while a location still has to be obtained
        SpecCell(
            title = "配送",
            value = deliveryText,
            showDivider = true,
            onClick = if (state.delivery == DeliveryState.NeedLocation ||
                    state.delivery == DeliveryState.Denied ||
                    state.delivery == DeliveryState.Failed
                ) onDeliveryClick else null
        )
    }
}

@Composable
private fun SpecCell(
    title: String,
    value: String,
    showDivider: Boolean,
    onClick: (() -> Unit)?
) {
    Column {
        if (showDivider) {
            HorizontalDivider(color = BorderLine, thickness = 1.dp)
        }
        // Clickable is applied before padding, so the padded area is part of the tap target; with
        // a null onClick the row gets no click handling.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
                .padding(horizontal = 15.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The fixed title width keeps both values starting at the same x position.
            Text(
                text = title,
                modifier = Modifier.width(38.dp),
                color = InkMuted,
                fontSize = 12.5.sp
            )
            // Weight takes the leftover row width, so a long summary is cut with an ellipsis and
            // the arrow stays at the end.
            Text(
                text = value,
                modifier = Modifier.weight(1f),
                color = Ink,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The arrow is decorative, with no content description, and it is shown even when the
            // row cannot be clicked.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = InkFaint
            )
        }
    }
}

/*
 * Renders a product's parameter card as a bordered table of label and value rows, with an optional
 * description block below it, and prepares HTML detail text as plain text. ParamCard first builds
 * a list of label and value pairs from a ProductSpuDetail, then draws them inside nested rounded,
 * bordered columns. normalizedDetailText URL-decodes its input through decodeHtml before parsing
 * it as HTML, so percent-encoded markup is decoded before tags are read.
 */
// The parameter card lists the collection number, stock, sales total, specification
// type and supplier, followed by an optional description. The helpers below turn
// HTML detail text into plain text.

@Composable
private fun ParamCard(detail: ProductSpuDetail, description: String?) {
    val params = buildList {
        add("藏品编号" to detail.id.toString())
        // Negative counts show as zero, so a stock of -3 renders as "0 件"; sales below get the
        // same clamp.
        add("库存" to "${detail.stock.coerceAtLeast(0)} 件")
        add("累计销量" to "${detail.salesCount.coerceAtLeast(0)} 件")
        add("规格类型" to if (detail.specType) "多规格可选" else "单规格")
        // The supplier row is added only when the name is non-null and not blank, so the table has
        // four or five rows.
        detail.supplierName?.takeIf { it.isNotBlank() }?.let { add("供应商" to it) }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(neutralWhite)
            .border(1.dp, borderLine, RoundedCornerShape(18.dp))
            .padding(vertical = 15.dp),
    ) {
        Text(
            text = "藏品参数与说明",
            modifier = Modifier.padding(horizontal = 15.dp),
            color = ink,
            fontSize = 14.sp,
            fontWeight = FontWeight.ExtraBold,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, top = 10.dp, end = 15.dp)
                .clip(RoundedCornerShape(10.dp))
                .border(1.dp, borderLine, RoundedCornerShape(10.dp)),
        ) {
            // Each entry is a Pair destructured into label and value, and list order is display
            // order.
            params.forEachIndexed { index, (label, value) ->
                if (index > 0) {
                    HorizontalDivider(thickness = 1.dp, color = borderLine)
                }
                // IntrinsicSize.Min makes the row as tall as its tallest child, so the tinted
                // label cell and the separator stretch to match a value that wraps onto several
                // lines.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min),
                ) {
                    Box(
                        modifier = Modifier
                            .width(94.dp)
                            .fillMaxHeight()
                            .background(surfaceTint)
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        Text(
                            text = label,
                            color = inkMuted,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    // A 1dp filled box acts as the vertical rule between the fixed 94dp label
                    // column and the value.
                    Box(
                        modifier = Modifier
                            .width(1.dp)
                            .fillMaxHeight()
                            .background(borderLine),
                    )
                    // weight(1f) gives the value all the width left after the label column and the
                    // rule.
                    Text(
                        text = value,
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        color = ink2,
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                    )
                }
            }
        }

        // A null description skips the block entirely, while an empty string still reaches
        // ProductDescription.
        description?.let { richText ->
            ProductDescription(
                richText,
                Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
            )
        }
    }
}


private fun normalizedDetailText(value: String): String {
    return Html.fromHtml(decodeHtml(value), Html.FROM_HTML_MODE_COMPACT)
        .toString()
        .replace(Regex("\\s+"), "")
        .trim()
}

private fun decodeHtml(value: String): String {
    var current = value
    // Decoding runs at most twice, which unwraps doubly encoded text: "%253C" becomes "%3C" and
    // then "<".
    repeat(2) {
        // A malformed escape such as "%zz" makes URLDecoder throw, so the current text is kept and
        // the equality check below returns it. URLDecoder also turns "+" into a space.
        val decoded = runCatching { URLDecoder.decode(current, Charsets.UTF_8.name()) }.getOrDefault(current)
        // Stops early once a pass changes nothing, so plain text is returned after a single
        // decode.
        if (decoded == current) return current
        current = decoded
    }
    return current
}

/*
 * Builds two private pieces of the product detail screen: a vector back chevron and a bottom
 * action bar. The chevron scales its points to whatever size its modifier gives the canvas. The
 * bar holds no state. It forwards each tap to the callback its caller passed in, with two icon
 * entries on the left and two weighted action buttons filling the rest of the row.
 */
// Left-pointing chevron drawn as a rounded stroke on a canvas.
@Composable
private fun BackChevron(modifier: Modifier = Modifier, color: Color = Color.White) {
    Canvas(modifier = modifier) {
        val w = size.width
        // The stroke width is converted from dp to pixels, so the line stays the same thickness at
        // any density while the points follow the canvas size.
        val stroke = 2.2.dp.toPx()
        val path = Path().apply {
            // Points are fractions of the canvas. On a 100×100 px canvas they are (62,24), (34,50)
            // and (62,76), which puts the tip at the left-middle with both arms reaching back to
            // the right.
            moveTo(w * 0.62f, size.height * 0.24f)
            lineTo(w * 0.34f, size.height * 0.50f)
            lineTo(w * 0.62f, size.height * 0.76f)
        }
        // Round caps and joins soften the two line ends and the tip.
        drawPath(path, color, style = Stroke(stroke, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

/**
 * Stateless bar that routes each tap to one of four caller-supplied callbacks.
 */
@Composable
private fun BottomBar(
    onCartClick: () -> Unit,
    onAddToCartClick: () -> Unit,
    onCheckoutClick: () -> Unit,
    onServiceClick: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().background(NeutralWhite)) {
        HorizontalDivider(thickness = 1.dp, color = BorderLine)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 14.dp, end = 14.dp, top = 10.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BottomBarIcon(Icons.Outlined.HeadsetMic, "客服", onServiceClick)
            BottomBarIcon(Icons.Outlined.ShoppingBag, "备购", onCartClick)
            // Weights 1 and 1.15 split the width left after the icons and gaps. With 230 dp left,
            // this gives about 107 dp and 123 dp.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(44.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(NeutralWhite)
                    .border(1.5.dp, PlumDeep, RoundedCornerShape(14.dp))
                    .clickable(onClick = onAddToCartClick),
                contentAlignment = Alignment.Center,
            ) {
                Text("加入备购", color = PlumDeep, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            // Filled counterpart of the outlined button, with the background and text colours
            // swapped.
            Box(
                modifier = Modifier
                    .weight(1.15f)
                    .height(44.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(PlumDeep)
                    .clickable(onClick = onCheckoutClick),
                contentAlignment = Alignment.Center,
            ) {
                Text("立即结算", color = NeutralWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/*
 * Draws one tappable entry: a fixed-width column with a tinted icon stacked over a small caption,
 * where a tap anywhere on the column runs the given action.
 */
// A column with an icon and a small caption that runs a click action.
@Composable
private fun BottomBarIcon(vector: ImageVector, label: String, onClick: () -> Unit) {
    // The fixed 44 dp width keeps every entry the same size whatever the caption length, and the
    // tap area covers that whole column.
    Column(
        modifier = Modifier
            .width(44.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The label is also the content description, so screen readers announce the caption's
        // text.
        Icon(vector, contentDescription = label, tint = ink2, modifier = Modifier.size(20.dp))
        // Long labels are not cut off here, so they wrap within the 44 dp width.
        Text(label, color = inkMuted, fontSize = 10.sp)
    }
}

/*
 * Renders the spec-selection bottom sheet for a product from a ProductDetailUiState and reports
 * every user action back through callbacks, without holding any state of its own. The header shows
 * a thumbnail, the price and a stock/selection line, and the close control calls onDismiss. Below
 * it, the spec groups become chips that call onSelectSpec, and a quantity stepper sends deltas to
 * onQuantityChange. The confirm button's text, colour and enabled state are all derived from the
 * same state fields. That button calls onConfirm only when a SKU is selected, stock is positive
 * and no submission is in flight.
 */
/** 规格选择底部 sheet：商品缩略 + 价格 + 规格组 chip + 数量。确认键按 sheetAction 切换文案/配色。 */
@Composable
private fun SpecSheet(
    state: ProductDetailUiState,
    onSelectSpec: (Long, Long) -> Unit,
    onQuantityChange: (Int) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Without loaded detail the sheet emits nothing at all, so callers may show it before detail
    // arrives.
    val detail = state.detail ?: return
    val sku = state.selectedSku
    // The selected SKU's picture wins over the product picture; if both are null the box falls
    // back to a text initial.
    val thumbUrl = sku?.picUrl ?: detail.picUrl
    // Takes the first character of the trimmed name; a blank name yields no character, so the
    // fixed fallback is used.
    val initial = detail.name.trim().firstOrNull()?.toString() ?: "商"
    // Caps the sheet at 72% of screen height, e.g. an 800dp-tall screen gives a 576dp maximum.
    val maxHeight = (LocalConfiguration.current.screenHeightDp * 0.72f).dp

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = maxHeight)
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 24.dp),
    ) {
        // 头部：缩略 + 价格/库存 + 关闭
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(SurfaceWell),
                contentAlignment = Alignment.Center,
            ) {
                // Branches on thumbUrl only; an image that fails to load is not routed to the
                // initial fallback here.
                if (thumbUrl != null) {
                    AsyncImage(
                        model = thumbUrl,
                        contentDescription = detail.name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Text(text = initial, color = InkMuted, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.Bottom) {
                    // Both texts align by baseline, so the 14sp currency sign sits on the same
                    // line as the 24sp amount.
                    Text(
                        text = "¥",
                        color = Berry,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.alignByBaseline(),
                    )
                    // Shows displayPrice, the same value the buy-now label uses, so header and
                    // button always agree.
                    Text(
                        text = PriceUtils.fenToYuan(state.displayPrice),
                        color = Berry,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.alignByBaseline(),
                    )
                }
                // Negative stock is displayed as 0, e.g. -3 renders as 0.
                Text(
                    text = "库存 ${state.availableStock.coerceAtLeast(0)} 件 · 已选：${state.specSummary}",
                    color = InkMuted,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            // A 28dp circular tap target whose only effect is onDismiss.
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(Canvas)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "关闭",
                    modifier = Modifier.size(14.dp),
                    tint = InkMuted,
                )
            }
        }
        // 规格组（scrollable）
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
                .padding(top = 14.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // With no spec groups the heading still appears alone, so the section is never
            // visually empty.
            if (state.specGroups.isEmpty()) {
                Text(text = "选择规格", color = Ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
            }
            // Group order on screen follows the order of state.specGroups.
            state.specGroups.forEach { group ->
                Column {
                    Text(
                        text = group.propertyName,
                        color = Ink,
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(8.dp))
                    WrapFlow(horizontalGap = 8.dp, verticalGap = 8.dp) {
                        group.values.forEach { v ->
                            val sel = state.selected[group.propertyId] == v.valueId
                            SpecChip(label = v.valueName, selected = sel) {
                                // Passes the group and value IDs, leaving the choice of SKU to
                                // whoever handles the callback.
                                onSelectSpec(group.propertyId, v.valueId)
                            }
                        }
                    }
                }
            }
        }
        // Sits outside the scrolling column, so it stays pinned with the stepper and button while
        // the groups scroll.
        HorizontalDivider(modifier = Modifier.padding(top = 12.dp), thickness = 1.dp, color = BorderLine)
        // 数量步进器
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "购买数量", color = Ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // Reports a delta of -1 or +1 rather than a new quantity, so any bounds must be
            // enforced by onQuantityChange.
            QuantityStepper(
                quantity = state.quantity,
                onMinus = { onQuantityChange(-1) },
                onPlus = { onQuantityChange(1) },
            )
        }
        // 确认键：按 sheetAction 切换
        val canConfirm = state.selectedSku != null && state.availableStock > 0 && !state.submitting
        // Sold-out is checked first, so zero or negative stock overrides the label for every
        // sheetAction.
        val confirmLabel = when {
            state.availableStock <= 0 -> "已售罄"
            // When the button is disabled for another reason, such as a missing SKU, the action
            // label remains but the colour turns faint.
            state.sheetAction == SheetAction.BUY_NOW -> "立即结算 · ¥${PriceUtils.fenToYuan(state.displayPrice)}"
            state.sheetAction == SheetAction.ADD_CART -> "加入备购清单"
            else -> "确定"
        }
        // The disabled colour takes priority; otherwise only BUY_NOW gets Berry, and ADD_CART and
        // the default share PlumDeep.
        val confirmBg = when {
            !canConfirm -> InkFaint
            state.sheetAction == SheetAction.BUY_NOW -> Berry
            else -> PlumDeep
        }
        // The content column's weight(1f, fill = false) lets the groups shrink under the height
        // cap, which keeps this button visible.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(confirmBg)
                .clickable(enabled = canConfirm, onClick = onConfirm),
            contentAlignment = Alignment.Center,
        ) {
            // The text stays white on every background, including the disabled one.
            Text(
                text = confirmLabel,
                color = NeutralWhite,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/*
 * Two stateless Compose controls for a product detail view: a quantity stepper and a selectable
 * spec chip. Neither keeps state; the caller owns the quantity and the selection and passes click
 * callbacks, so the display changes only when the parent recomposes with new arguments.
 */
/**
 * No bounds are enforced here, so limits such as a minimum of one must be applied by whoever
 * handles onMinus and onPlus.
 */
@Composable
private fun QuantityStepper(quantity: Int, onMinus: () -> Unit, onPlus: () -> Unit) {
    Row(
        modifier = Modifier
            .height(26.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(canvas)
            .border(1.dp, borderLine, RoundedCornerShape(8.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // fillMaxHeight makes the whole 26dp by 26dp cell tappable, not just the glyph.
        Box(
            modifier = Modifier.width(26.dp).fillMaxHeight().clickable(onClick = onMinus),
            contentAlignment = Alignment.Center,
        ) { Text("−", color = ink2, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
        Text(
            "$quantity",
            modifier = Modifier.width(26.dp), color = ink, fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
        )
        Box(
            modifier = Modifier.width(26.dp).fillMaxHeight().clickable(onClick = onPlus),
            contentAlignment = Alignment.Center,
        ) { Text("+", color = ink2, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
    }
}

@Composable
private fun SpecChip(label: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .height(34.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(if (selected) irisSoft else canvas)
            .border(if (selected) 1.5.dp else 1.dp, if (selected) iris else Color.Transparent,
                RoundedCornerShape(9.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = if (selected) iris else ink2, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
    }
}

/*
 * Renders the product-detail helpers: a wrapping row layout and an error screen picked by error
 * kind. WrapFlow measures every child once, walks them in order to assign row positions, then
 * places them in a box as wide as the incoming max width. ErrorState maps a DetailErrorKind to a
 * MallStateView whose buttons call the supplied callbacks.
 */
// Lays children out left to right, starting a new row when the next child would exceed the max width.
@Composable
private fun WrapFlow(
    modifier: Modifier = Modifier,
    horizontalGap: Dp = 8.dp,
    verticalGap: Dp = 8.dp,
    content: @Composable () -> Unit,
) {
    // Keyed on both gaps, so the policy object is rebuilt only when a gap changes, not on every
    // recomposition.
    val measurePolicy = remember(horizontalGap, verticalGap) {
        MeasurePolicy { measurables, constraints ->
            val horizontalGapPx = horizontalGap.roundToPx()
            val verticalGapPx = verticalGap.roundToPx()
            val maxWidth = constraints.maxWidth
            // Dropping minWidth lets each child take its natural width, while maxWidth still caps
            // any child at the row width.
            val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0)) }
            val positions = ArrayList<IntOffset>(placeables.size)
            var x = 0
            var y = 0
            var rowHeight = 0
            placeables.forEach { placeable ->
                if (x > 0 && x + placeable.width > maxWidth) {
                    x = 0
                    y += rowHeight + verticalGapPx
                    rowHeight = 0
                }
                positions += IntOffset(x, y)
                // The gap is added after every child, so x already includes it at the next wrap
                // test: with maxWidth 100 and gap 8, widths 40, 40 and 10 give x = 48, then 96,
                // and the 10-wide child wraps because 106 > 100.
                x += placeable.width + horizontalGapPx
                rowHeight = maxOf(rowHeight, placeable.height)
            }
            // The height is the last row's top plus its tallest child, which is 0 when there are
            // no children.
            layout(maxWidth, y + rowHeight) {
                placeables.forEachIndexed { index, placeable ->
                    placeable.place(positions[index])
                }
            }
        }
    }
    Layout(content = content, modifier = modifier, measurePolicy = measurePolicy)
}

@Composable
private fun ErrorState(
    kind: DetailErrorKind?,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    onGoHome: () -> Unit,
) {
    // A null kind falls through to the generic load failure, the only case offering retry;
    // not-found and off-shelf offer back and home instead.
    when (kind) {
        DetailErrorKind.NOT_FOUND -> MallStateView(
            icon = Icons.Outlined.SearchOff,
            title = "藏品不存在",
            body = "该藏品可能已被删除或下架",
            tint = InkMuted,
            primaryAction = MallStateAction(text = "返回", onClick = onBack),
            secondaryAction = MallStateAction(text = "去首页逛逛", onClick = onGoHome),
        )
        DetailErrorKind.OFF_SHELF -> MallStateView(
            icon = Icons.Outlined.Inventory2,
            title = "该藏品已下架",
            body = "该藏品暂时无法购买，去看看其他好物吧",
            tint = InkMuted,
            primaryAction = MallStateAction(text = "返回", onClick = onBack),
            secondaryAction = MallStateAction(text = "去首页逛逛", onClick = onGoHome),
        )
        else -> MallStateView(
            icon = Icons.Outlined.CloudOff,
            title = "加载失败",
            body = "网络似乎不太顺畅，请稍后重试",
            tint = InkMuted,
            primaryAction = MallStateAction(text = "重试", onClick = onRetry),
            secondaryAction = MallStateAction(text = "返回", onClick = onBack),
        )
    }
}

/*
 * Turns a product description string into a column that shows its text first and then each
 * embedded image at full width. The HTML is scanned once for image sources, then rendered again
 * without its image tags so the text and the images stay apart. Each image keeps its own
 * remembered aspect ratio, which is filled in once it loads.
 */
// Renders the description HTML as plain text, followed by its distinct embedded images.
@Composable
private fun ProductDescription(
    description: String,
    modifier: Modifier = Modifier,
) {
    val html = decodeHtml(description)
    // Captures the quoted src value of any img tag, ignoring case, so <IMG alt="x" src='a.jpg'>
    // yields a.jpg.
    val imageRegex = Regex("<img\\b[^>]*\\bsrc\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>", RegexOption.IGNORE_CASE)
    // distinct keeps the first occurrence of a repeated URL, so the images appear in document
    // order with no duplicates.
    val imageUrls = imageRegex.findAll(html)
        .map { it.groupValues[1] }
        .distinct()
        .toList()
    // Image tags are stripped first, so images appear only in the list below and not inside the
    // text; trim drops the whitespace that block tags leave at the ends.
    val text = Html.fromHtml(
        html.replace(imageRegex, ""),
        Html.FROM_HTML_MODE_COMPACT,
    ).toString().trim()

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = modifier) {
        // Skipping blank text avoids an empty padded row when the description holds only images.
        if (text.isNotBlank()) {
            Text(
                text = text,
                modifier = Modifier.padding(start = 15.dp, end = 15.dp, bottom = 8.dp),
                color = ink2,
                fontSize = 13.sp,
                lineHeight = 23.sp,
            )
        }
        imageUrls.forEach { imageUrl ->
            // Width / height ratio of the loaded image, known once it has loaded.
            var aspectRatio by remember(imageUrl) { mutableStateOf<Float?>(null) }
            // Before loading, the height wraps its content; a 1080×1920 image gives 0.5625, so a
            // 360dp width becomes 640dp tall.
            val ratioModifier = aspectRatio?.let { Modifier.aspectRatio(it) }
                ?: Modifier.wrapContentHeight()
            // A zero or negative intrinsic size leaves the ratio null, so the image keeps wrapping
            // its height.
            AsyncImage(
                model = imageUrl,
                contentDescription = "商品详情图",
                contentScale = ContentScale.FillWidth,
                onSuccess = { state ->
                    val size = state.painter.intrinsicSize
                    if (size.width > 0 && size.height > 0) aspectRatio = size.width / size.height
                },
                modifier = Modifier.fillMaxWidth().then(ratioModifier),
            )
        }
    }
}

/*
 * Draws a private round tappable control for the product detail screen: a 36 dp circle with a
 * mostly opaque white fill and a thin outline, centering either a tinted 18 dp icon or whatever
 * content the caller passes.
 */
// A round button with a border that shows either an icon or custom content.
@Composable
private fun CircleIconButton(
    vector: ImageVector?,
    contentDescription: String?,
    onClick: () -> Unit,
    content: @Composable () -> Unit = {},
) {
    // Clipping comes before the background and clickable so the fill and press indication are
    // drawn only inside the circle.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(neutralWhite.copy(alpha = 0.9f))
            .border(1.dp, borderLine, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A non-null vector always wins, so content is ignored whenever both are given.
        if (vector != null) {
            Icon(
                imageVector = vector,
                contentDescription = contentDescription,
                modifier = Modifier.size(18.dp),
                tint = ink,
            )
        } else {
            // contentDescription is not used on this path, and with the default empty content the
            // circle shows nothing.
            content()
        }
    }
}
