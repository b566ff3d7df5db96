/*
 * Hosts the four main tabs in a Scaffold whose bottom bar is a floating dock, and swaps the
 * content area by the selected index. Selection lives in a saved int state, and both the dock's
 * onSelect and the external requestedTab path refuse indexes 2 and up while logged out; the dock
 * path calls onRequestLogin instead. MainViewModel supplies the cart count and login flag, and the
 * cart count is refreshed whenever the tab changes or the cart screen reports a change. The dock
 * renders one DockCell per Tabs entry, and each cell draws its icon on a Canvas in a 24-unit
 * viewport; only the bag entry also gets a count badge.
 */
package com.lornenor.app.navigation

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.theme.berry
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.neutralWhite
import com.lornenor.app.core.designsystem.theme.plumDeep
import com.lornenor.app.core.designsystem.theme.shadowFloat
import com.lornenor.app.feature.cart.CartRoute
import com.lornenor.app.feature.catalog.CategoryRoute
import com.lornenor.app.feature.catalog.SceneCatalog
import com.lornenor.app.feature.home.FeedAdLayout
import com.lornenor.app.feature.home.HomeChannel
import com.lornenor.app.feature.home.HomeRoute
import com.lornenor.app.feature.mine.MineRoute
import com.lornenor.app.pangle.PangleAdRuntime
import com.lornenor.app.pangle.PangleHomeAdSession

// 主 Tab 容器：4 个 Tab（发现 / 类目 / 备货 / 账户），底部浮动导航 dock（白玻璃 + 描边，选中 plumDeep 胶囊；
// 备货位显示购物车数量徽标），线性图标（1.8 描边：发现=指南针 / 类目=三菱堆叠 / 备货=购物袋 / 账户=人像）。
private const val STROKE_WIDTH = 1.8f  // Tab 图标描边宽度（24 视口单位）

/**
 * Order matters: MainScreen treats indexes 2 and 3 as login-gated and maps 0, 1, 2 and any other
 * index to the home, category, cart and account routes, so reordering this list changes which tabs
 * are gated.
 */
private val Tabs = listOf(
    TabSpec("发现", TabIcon.COMPASS),
    TabSpec("类目", TabIcon.LAYERS),
    TabSpec("备货", TabIcon.BAG),
    TabSpec("账户", TabIcon.USER),
)

// 发现流频道选项：与商品类目同源。
private val HomeChannels = SceneCatalog.categories.map { HomeChannel(it.id, it.displayName) }

/**
 * A request passed in requestedTab stays pending, with onTabConsumed not called, until the switch
 * actually happens.
 */
@Composable
fun MainScreen(
    /** 需要打开的 Tab 索引（null 不跳转）；切换后回调 onTabConsumed。 */
    requestedTab: Int?,
    onTabConsumed: () -> Unit,
    onOpenProduct: (Long) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenLogin: () -> Unit,
    /** 未登录访问受限 Tab（备货/账户）时拉起登录，参数为目标 Tab 索引。 */
    onRequestLogin: (Int) -> Unit,
    /** 从购物车去结算（所选货品 id） */
    onCheckoutFromCart: (List<Long>) -> Unit,
    onOpenOrders: (Int?) -> Unit,
    onOpenRoute: (String) -> Unit,
    onOpenMemberCard: () -> Unit,
    /** Pangle 首页信息流广告会话。 */
    ads: PangleHomeAdSession,
) {
    // Saved across recreation, so the last chosen tab survives; starts at 0 (discover).
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    // Scoped to the surrounding ViewModelStoreOwner, so switching tabs keeps the same instance and
    // its cart count.
    val mainViewModel: MainViewModel = hiltViewModel()
    // 购物车角标数量 + 登录状态。
    val cartCount by mainViewModel.cartCount.collectAsStateWithLifecycle()
    // A change of this flag re-runs the requestedTab effect below, since it is one of the effect
    // keys.
    val isLoggedIn by mainViewModel.isLoggedIn().collectAsStateWithLifecycle()

    // 外部指定 Tab：受限 Tab（备货/账户）未登录时不切换。
    LaunchedEffect(requestedTab, isLoggedIn) {
        val target = requestedTab
        if (target != null) {
            // Example: requestedTab 3 while logged out is locked, so nothing changes and
            // onTabConsumed is not called; once isLoggedIn turns true the effect re-runs, selects
            // 3 and consumes the request.
            val locked = target >= 2 && !isLoggedIn
            if (!locked) {
                // Clamps out-of-range requests: 7 becomes 3, and -1 becomes 0 (a negative index is
                // never locked because it is below 2).
                selectedTab = target.coerceIn(0, Tabs.lastIndex)
                onTabConsumed()
            }
        }
    }
    // 每次切 Tab 回刷购物车角标。
    LaunchedEffect(selectedTab) { mainViewModel.refreshCartCount() }
    // 类目/备货 Tab 时切换状态栏图标样式。
    StatusBarIcons(dark = selectedTab == 1 || selectedTab == 2)
    // 清零 Scaffold 默认 insets。
    val zeroInsets = WindowInsets(0, 0, 0, 0)
    // With contentWindowInsets zeroed, the padding handed to the content comes only from the
    // bottom bar's height.
    Scaffold(
        bottomBar = {
            MallDockBar(
                selectedTab = selectedTab,
                cartCount = cartCount,
                onSelect = { index ->
                    val locked = index >= 2 && !isLoggedIn
                    if (locked) {
                        // 备货/账户未登录：先拉起登录。
                        onRequestLogin(index)
                    } else {
                        // Only unlocked taps change the selection; a locked tap keeps the current
                        // tab and hands the target index to onRequestLogin.
                        selectedTab = index
                    }
                },
            )
        },
        contentWindowInsets = zeroInsets,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Any index other than 0, 1 and 2 falls to the account route, which covers 3 and every
            // clamped value.
            when (selectedTab) {
                0 -> {
                    // The ad config is collected only while the home tab is shown; its prefetch,
                    // interval and max-slot values build FeedAdLayout, so a new config value
                    // recomposes the feed with the new layout.
                    val adConfig by PangleAdRuntime.config.collectAsStateWithLifecycle()
                    HomeRoute(
                        layout = FeedAdLayout(
                            prefetchScreens = adConfig.feedPrefetchScreens,
                            adIntervalProducts = adConfig.feedAdIntervalProducts,
                            maxAdSlots = adConfig.feedAdMaxSlots,
                        ),
                        channels = HomeChannels,
                        onOpenProduct = onOpenProduct,
                        onOpenSearch = onOpenSearch,
                        onNavigateRoute = onOpenRoute,
                        onOpenMemberCard = onOpenMemberCard,
                        nativeFeedAdSlot = { slotIndex, prefetch, modifier, onClosed ->
                            ads.NativeFeedAd(slotIndex, prefetch, modifier, onClosed)
                        },
                        drawFeedAdSlot = { slotIndex, prefetch, modifier, onClosed ->
                            ads.DrawFeedAd(slotIndex, prefetch, modifier, onClosed)
                        },
                        sdkBanner = remember(ads) { MainScreenBannerContent(ads) }::invoke,
                    )
                }
                1 -> CategoryRoute(onOpenProduct = onOpenProduct, onOpenSearch = onOpenSearch)
                // onCartChanged refreshes the dock badge without a tab switch; onGoDiscover sets
                // the index directly, skipping the login check, which never gates tab 0 anyway.
                2 -> CartRoute(
                    onOpenProduct = onOpenProduct,
                    onCheckout = onCheckoutFromCart,
                    onOpenLogin = onOpenLogin,
                    // 切回发现 Tab。
                    onGoDiscover = { selectedTab = 0 },
                    onCartChanged = mainViewModel::refreshCartCount,
                )
                else -> MineRoute(
                    onOpenLogin = onOpenLogin,
                    onOpenOrders = onOpenOrders,
                    onOpenRoute = onOpenRoute,
                    onOpenMemberCard = onOpenMemberCard,
                )
            }
        }
    }
}

/**
 * Stateless: selection and login gating live in the caller, which receives the tapped index
 * through onSelect.
 */
@Composable
private fun MallDockBar(
    selectedTab: Int,
    cartCount: Int,
    onSelect: (Int) -> Unit,
) {
    // 浮动式底部导航：左右 14dp、底部 14dp 悬空于系统导航条上方；胶囊高 62dp、圆角 26dp、内边距 6dp。
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 14.dp),
    ) {
        // 玻璃胶囊：92% 白背景 + 1dp borderLine 描边；shadowFloat 浮影（ambient/spot 同色）。
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(62.dp)
                .shadow(
                    elevation = 12.dp,
                    shape = RoundedCornerShape(26.dp),
                    clip = false,
                    ambientColor = shadowFloat,
                    spotColor = shadowFloat,
                )
                .clip(RoundedCornerShape(26.dp))
                .background(neutralWhite.copy(alpha = 0.92f))
                .border(1.dp, borderLine, RoundedCornerShape(26.dp))
                .padding(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each cell gets weight 1f, so the four cells split the width left inside the 6dp
            // padding evenly; the badge is picked by icon, not index, so it follows the bag entry
            // if Tabs is reordered.
            Tabs.forEachIndexed { index, spec ->
                DockCell(
                    spec = spec,
                    selected = index == selectedTab,
                    // 仅备货位挂数量徽标；其他 Tab 不挂。
                    badge = if (spec.icon == TabIcon.BAG) cartCount else 0,
                    onClick = { onSelect(index) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/** 单 Tab 格子：选中 plumDeep 圆角胶囊（高 50）+ 白线性图标 + 白文案；未选中纯图标 + 灰文案。 */
@Composable
private fun DockCell(
    spec: TabSpec,
    selected: Boolean,
    /** 购物车数量；> 0 时图标右上角叠红色徽标。 */
    badge: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One color drives both icon and label, so the selected cell shows white on the plumDeep fill.
    val iconTint = if (selected) neutralWhite else inkMuted
    // Remembered per cell and passed with indication = null, so taps show no ripple and the pill
    // background is the only selection cue.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .height(50.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(if (selected) plumDeep else Color.Transparent)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Box 包图标 + 徽标：徽标用 offset 压在图标右上角外沿，不撑高格子。
            Box(modifier = Modifier.size(21.dp)) {
                // The icon Canvas fills this 21dp box.
                DockIcon(icon = spec.icon, tint = iconTint)
                // Counts of zero or below draw no badge; the TopEnd offset pushes it 9dp right and
                // 7dp up past the icon box without changing the column's size.
                if (badge > 0) {
                    DockBadge(
                        count = badge,
                        modifier = Modifier.align(Alignment.TopEnd).offset(x = 9.dp, y = (-7).dp),
                    )
                }
            }
            // At default font scale the 21dp icon, 2dp gap and 13sp line stack to about 36dp,
            // centered in the 50dp cell.
            Text(
                text = spec.label,
                color = iconTint,
                fontSize = 10.5.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 13.sp,
            )
        }
    }
}

/** 购物车数量徽标（berry 红 + 白描边 + 白字）：数字 minWidth 撑圆，>99 显示 99+。 */
@Composable
private fun DockBadge(count: Int, modifier: Modifier = Modifier) {
    // Height is fixed at 16dp with a 16dp minimum width and 8dp corners, so one digit gives a
    // circle and longer text stretches it into a pill.
    Box(
        modifier = modifier
            .defaultMinSize(minWidth = 16.dp)
            .height(16.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(berry)
            .border(1.5.dp, neutralWhite, RoundedCornerShape(8.dp))
            .padding(horizontal = 3.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Example: 7 shows as "7"; 100 and above show "99+".
        Text(
            text = if (count > 99) "99+" else count.toString(),
            color = neutralWhite,
            fontSize = 9.5.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 10.sp,
        )
    }
}

/** Tab 线性图标（24 视口内由 Canvas 画 1.8 描边，颜色外传以适配选中反白）。 */
@Composable
private fun DockIcon(icon: TabIcon, tint: Color) {
    Canvas(Modifier.fillMaxSize()) {
        // Maps the 24-unit viewport onto the shorter side; on a 42px canvas scale is 1.75, so the
        // 1.8 stroke draws about 3.15px wide, because the transform scales stroke widths too.
        val scale = size.minDimension / 24f
        // Round caps and joins soften the ends of the open paths and their corners.
        val stroke = Stroke(width = STROKE_WIDTH, cap = StrokeCap.Round, join = StrokeJoin.Round)
        // The pivot at the origin keeps viewport (0,0) at the canvas top-left, so the coordinates
        // below map directly.
        withTransform({ scale(scale, scale, pivot = Offset.Zero) }) {
            when (icon) {
                TabIcon.COMPASS -> {
                    drawCircle(tint, radius = 9f, center = Offset(12f, 12f), style = stroke)
                    // Path strings are parsed again on every draw pass; all coordinates are in the
                    // 24-unit viewport.
                    drawPath(PathParser().parsePathString("M15.6 8.4L13.5 13.5L8.4 15.6L10.5 10.5Z").toPath(), tint, style = stroke)
                }
                TabIcon.LAYERS -> {
                    // 多层三菱图标：顶面菱形 + 中/下两层开口 V 形描边。
                    drawPath(PathParser().parsePathString("M12 3.2L20.8 8.2L12 13.2L3.2 8.2Z").toPath(), tint, style = stroke)
                    // These two paths have no closing Z, so they draw as open V strokes, 4 units
                    // apart, below the closed top rhombus.
                    drawPath(PathParser().parsePathString("M3.2 12.2L12 17.2L20.8 12.2").toPath(), tint, style = stroke)
                    drawPath(PathParser().parsePathString("M3.2 16.2L12 21.2L20.8 16.2").toPath(), tint, style = stroke)
                }
                TabIcon.BAG -> {
                    // The body spans x 5.6 to 18.4 and y 8.2 to 19.8; the handle path below starts
                    // and ends at y 8.2, so it meets the body's top edge.
                    drawRoundRect(tint, topLeft = Offset(5.6f, 8.2f), size = Size(12.8f, 11.6f), cornerRadius = CornerRadius(2.4f), style = stroke)
                    drawPath(PathParser().parsePathString("M9.2 8.2V6.4a2.8 2.8 0 015.6 0v1.8").toPath(), tint, style = stroke)
                }
                TabIcon.USER -> {
                    drawCircle(tint, radius = 4.2f, center = Offset(12f, 7.6f), style = stroke)
                    // The shoulder curve runs from x 4.2 to 19.8 with its ends at y 20.6, below
                    // the head circle centred at y 7.6.
                    drawPath(PathParser().parsePathString("M4.2 20.6c0-4.1 3.5-6.6 7.8-6.6s7.8 2.5 7.8 6.6").toPath(), tint, style = stroke)
                }
            }
        }
    }
}
