/*
 * Renders the member tab: MineRoute collects MineViewModel's UI state, refreshes it, and passes it
 * with navigation callbacks to the stateless MineScreen. MineScreen stacks a header, a member-card
 * banner, an order card, two asset cards and a menu list. Every string link goes through one
 * navigate lambda, which drops blank urls, sends guests to login for guarded pages, and forwards
 * only urls that isImplemented accepts. The menu merges server-configured tool banners, filtered
 * by isImplemented, the showYouxiang flag and isDisabledMarketingTool, ahead of five fixed
 * entries. Order links use their own login gate and pass a fixed status code or null.
 */
package com.lornenor.app.feature.mine

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.HeadsetMic
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.RateReview
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.diy.parseHexColor
import com.lornenor.app.core.designsystem.theme.*
import com.lornenor.app.core.model.Banner
import com.lornenor.app.core.model.OrderStatus

/**
 * Fallback image for a logged-in member whose avatar is null or blank; guests never load it
 * because the header shows a text initial instead.
 */
private const val DEFAULT_AVATAR_URL = "https://cdn.example/mall/common/default_avatar.png"

/**
 * Stateful entry point that wires MineViewModel to MineScreen; it is the only place here that
 * calls refresh or logout.
 */
@Composable
fun MineRoute(
    onOpenLogin: () -> Unit,
    onOpenOrders: (status: Int?) -> Unit,
    onOpenRoute: (url: String) -> Unit,
    onOpenMemberCard: () -> Unit,
    viewModel: MineViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so
    // updates made in the background are read again when the screen returns.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on Unit, so this refresh runs when MineRoute enters composition and again only if it
    // leaves and re-enters composition.
    LaunchedEffect(Unit) { viewModel.refresh() }
    // 每次回到“我的”时重新刷新
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refresh() }
    MineScreen(
        uiState = state,
        onOpenLogin = onOpenLogin,
        onOpenOrders = onOpenOrders,
        onOpenRoute = onOpenRoute,
        onOpenMemberCard = onOpenMemberCard,
        onLogout = viewModel::logout,
    )
}

/**
 * Stateless: everything shown comes from uiState, and every action is delegated to the callbacks,
 * so it can be driven by a hand-built state.
 */
@Composable
fun MineScreen(
    uiState: MineUiState,
    onOpenLogin: () -> Unit,
    onOpenOrders: (status: Int?) -> Unit,
    onOpenRoute: (url: String) -> Unit,
    onOpenMemberCard: () -> Unit,
    onLogout: () -> Unit,
) {
    // The order of the when branches matters: the login check runs first, so a guest tapping any
    // guarded url, even one isImplemented rejects, goes to login. For example, "/pages/chat" opens
    // login for a guest and onOpenRoute("/pages/chat") for a member. A logged-in tap on an unknown
    // url only logs a warning.
    val navigate: (String) -> Unit = { url ->
        if (url.isNotBlank()) {
            when {
                needsAuth(url) && !uiState.isLoggedIn -> onOpenLogin()
                isImplemented(url) -> onOpenRoute(url)
                else -> Log.w("MineScreen", "未实现的入口，忽略: $url")
            }
        }
    }
    // Orders bypass navigate and its needsAuth exemptions, so every order tap, including the null
    // "all orders" one, requires login.
    val openOrders: (Int?) -> Unit = { status -> if (uiState.isLoggedIn) onOpenOrders(status) else onOpenLogin() }

    Column(
        Modifier
            .fillMaxSize()
            .background(pageBackground)
            .verticalScroll(rememberScrollState()),
    ) {
        // The settings path is exempt in needsAuth, so the gear opens settings for guests too.
        MineHeader(state = uiState, onOpenLogin = onOpenLogin, onOpenSettings = { navigate("/pages/public/setting") })

        // The negative offset draws the cards 38dp up into the header's 56dp bottom padding, so
        // the first card overlaps the header's rounded bottom edge; offset moves drawing only, not
        // the measured size.
        Column(Modifier.offset(y = (-38).dp)) {
            // The member card calls onOpenMemberCard directly, with no login check and no
            // navigate.
            ObsidianCard(onOpenMemberCard)
            Spacer(Modifier.height(12.dp))
            OrderCard(state = uiState, onOpenOrders = openOrders)
            Spacer(Modifier.height(12.dp))
            // The coupon list is exempt from login in needsAuth and the wallet is not, so a guest
            // tapping the balance is sent to login.
            AssetCards(
                state = uiState,
                onCoupon = { navigate("/pages/coupon/list") },
                onWallet = { navigate("/pages/user/wallet/money") },
            )
            Spacer(Modifier.height(12.dp))
            // state is passed whole alongside two of its own fields because MenuGroup also reads
            // walletBalanceFen from it for the wallet note.
            MenuGroup(
                toolBanners = uiState.toolBanners,
                showYouxiang = uiState.showYouxiang,
                state = uiState,
                onNavigate = navigate,
            )
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * Draws the identity row and settings button; the 56dp bottom padding leaves room for the cards
 * that MineScreen offsets upward.
 */
@Composable
private fun MineHeader(
    state: MineUiState,
    onOpenLogin: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomStart = 28.dp, bottomEnd = 28.dp))
            .background(plumDeep)
            .statusBarsPadding()
            .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 56.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The then(...) adds clickable only while logged out, so a member tapping the name or
            // avatar triggers nothing.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .then(if (state.isLoggedIn) Modifier else Modifier.clickable(onClick = onOpenLogin)),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(54.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(brush = MallBrushes.avatar)
                        .border(2.dp, champagne.copy(alpha = 0.55f), RoundedCornerShape(18.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    if (state.isLoggedIn) {
                        // A null or blank avatar falls back to DEFAULT_AVATAR_URL; the image is
                        // clipped again so its cropped pixels follow the box's 18dp corners.
                        AsyncImage(
                            model = state.memberUser?.avatar?.takeIf { it.isNotBlank() } ?: DEFAULT_AVATAR_URL,
                            contentDescription = "头像",
                            modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(18.dp)),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        Text("容", color = neutralWhite, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
                // For a member the name is a non-blank nickname, then session.mobile, then a fixed
                // default. The mobile is taken here without a blank check. For example, nickname
                // "" with a mobile set shows the mobile.
                val name = when {
                    !state.isLoggedIn -> "点击登录易得花"
                    else -> state.memberUser?.nickname?.takeIf { it.isNotBlank() } ?: state.session.mobile ?: "会员"
                }
                // The subtitle shows the mobile only when it is non-blank. A member with no
                // nickname can therefore see the same mobile on both lines.
                val sub = when {
                    !state.isLoggedIn -> "登录查看全部订单、收货地址与礼券"
                    else -> state.session.mobile?.takeIf { it.isNotBlank() } ?: "黑曜会员"
                }
                Column {
                    Text(
                        text = name,
                        color = neutralWhite,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 21.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = sub,
                        color = neutralWhite.copy(alpha = 0.72f),
                        fontSize = 11.5.sp,
                        lineHeight = 15.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 3.dp),
                    )
                }
            }
            // The settings button is always clickable, whatever the login state.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(neutralWhite.copy(alpha = 0.12f))
                    .clickable(onClick = onOpenSettings),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.Settings, contentDescription = "设置", tint = neutralWhite, modifier = Modifier.size(19.dp))
            }
        }
    }
}

@Composable
private fun ObsidianCard(onOpenMemberCard: () -> Unit) {
    // The shadow comes before the clip so it is drawn outside the rounded outline; clip = false
    // keeps the shadow from clipping the card's content.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .shadow(14.dp, RoundedCornerShape(18.dp), clip = false, ambientColor = shadowFloat, spotColor = shadowFloat)
            .clip(RoundedCornerShape(18.dp))
            .background(brush = MallBrushes.obsidianCard)
            .border(1.dp, champagne.copy(alpha = 0.36f), RoundedCornerShape(18.dp))
            .clickable(onClick = onOpenMemberCard)
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Star, contentDescription = null, tint = champagne, modifier = Modifier.size(14.dp))
                Text(
                    text = "花城黑曜礼遇卡",
                    color = champagne,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 19.sp,
                    modifier = Modifier.padding(start = 5.dp),
                )
            }
            Text(
                text = "开通即享全馆免邮与专属礼券",
                color = neutralWhite.copy(alpha = 0.78f),
                fontSize = 11.5.sp,
                lineHeight = 15.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        // Both the pill and the whole card call onOpenMemberCard. The pill's inner clickable
        // consumes taps on the pill, so a single tap fires the callback once.
        Box(
            modifier = Modifier
                .height(32.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(champagne)
                .clickable(onClick = onOpenMemberCard)
                .padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text("去开通", color = plumDeep, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

@Composable
private fun OrderCard(state: MineUiState, onOpenOrders: (Int?) -> Unit) {
    // orderCount is nullable; each cell then gets null, which OrderCell treats as zero and shows
    // no badge.
    val counts = state.orderCount
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(neutralWhite)
            .border(1.dp, borderLine, RoundedCornerShape(18.dp))
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("我的订单", color = ink, fontSize = 14.5.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.weight(1f))
            Row(
                modifier = Modifier.clickable { onOpenOrders(null) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("全部订单", color = inkMuted, fontSize = 12.sp)
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = inkFaint, modifier = Modifier.size(16.dp))
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each cell passes its own fixed status code to onOpenOrders, while the header link
            // passes null for the unfiltered list.
            OrderCell("待付款", Icons.Outlined.Payments, counts?.unpaid, Modifier.weight(1f)) { onOpenOrders(OrderStatus.UNPAID) }
            OrderCell("待发货", Icons.Outlined.Inventory2, counts?.undelivered, Modifier.weight(1f)) { onOpenOrders(OrderStatus.UNDELIVERED) }
            OrderCell("待收货", Icons.Outlined.LocalShipping, counts?.delivered, Modifier.weight(1f)) { onOpenOrders(OrderStatus.DELIVERED) }
            OrderCell("待评价", Icons.Outlined.RateReview, counts?.uncommented, Modifier.weight(1f)) { onOpenOrders(OrderStatus.UNCOMMENTED) }
        }
    }
}

@Composable
private fun OrderCell(label: String, icon: ImageVector, count: Long?, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(surfaceTint)
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box {
            Icon(icon, contentDescription = label, tint = plumDeep, modifier = Modifier.size(22.dp))
            // Badge rule: null or 0 hides the badge, 1 to 99 shows the number, and anything above
            // is capped; for example, 150 shows "99+".
            val c = count ?: 0L
            if (c > 0) {
                // offset moves the badge over the icon's top-right corner without growing the Box.
                // defaultMinSize keeps a one-digit badge a 16dp circle, while wider text stretches
                // it into a pill.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 9.dp, y = (-7).dp)
                        .defaultMinSize(minWidth = 16.dp)
                        .height(16.dp)
                        .clip(CircleShape)
                        .background(berry)
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = if (c > 99) "99+" else c.toString(),
                        color = neutralWhite,
                        fontSize = 9.5.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 10.sp,
                    )
                }
            }
        }
        Text(
            text = label,
            color = ink2,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}

@Composable
private fun AssetCards(state: MineUiState, onCoupon: () -> Unit, onWallet: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The coupon count is shown raw with its unit; the balance is formatted from
        // walletBalanceFen by PriceUtils.fenToYuan.
        AssetCard("可用礼券", "${state.unusedCouponCount} 张", Icons.Outlined.ConfirmationNumber, Modifier.weight(1f), onCoupon)
        AssetCard("钱包余额(元)", PriceUtils.fenToYuan(state.walletBalanceFen), Icons.Outlined.AccountBalanceWallet, Modifier.weight(1f), onWallet)
    }
}

@Composable
private fun AssetCard(label: String, value: String, icon: ImageVector, modifier: Modifier, onClick: () -> Unit) {
    // Width comes from the caller's modifier; both cards get weight(1f), so they split the row
    // evenly after the 10dp gap.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(neutralWhite)
            .border(1.dp, borderLine, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = inkMuted, fontSize = 11.5.sp, maxLines = 1)
            Text(
                text = value,
                color = ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 24.sp,
                maxLines = 1,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
        Box(
            modifier = Modifier.size(36.dp).clip(RoundedCornerShape(11.dp)).background(irisSoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, tint = iris, modifier = Modifier.size(18.dp))
        }
    }
}

@Composable
private fun MenuGroup(
    toolBanners: List<Banner>,
    showYouxiang: Boolean,
    state: MineUiState,
    onNavigate: (String) -> Unit,
) {
    // Tool banners keep their configured order and come before the fixed entries. A banner is
    // dropped when isImplemented rejects its url, when its url starts with "/pages/yc" and
    // showYouxiang is false, or when it matches a marketing keyword. Kept banners get an empty
    // note, no vector icon, and a colour parsed from bgColorStart with plumDeep as fallback.
    val entries = buildList {
        // 1) 从「我的工具」配置中筛出已实现且未禁用的入口
        toolBanners
            .filter { isImplemented(it.url) && !(it.url.startsWith("/pages/yc") && !showYouxiang) && !isDisabledMarketingTool(it) }
            .forEach { add(MenuEntry(it.title, "", it.url, null, it.iconChar, it.picUrl, parseHexColor(it.bgColorStart, plumDeep))) }

        // 2) 固定功能入口，接在工具配置之后
        add(MenuEntry("收货地址管理", "配送与自提地址", "/pages/user/address", Icons.Outlined.Place))
        // This path is not exempt in needsAuth, so guests are sent to login.
        add(MenuEntry("专属买手客服", "09:00–21:00", "/pages/chat", Icons.Outlined.HeadsetMic))
        // This opens the same settings route as the header gear, so guests can open it.
        add(MenuEntry("账户安全与隐私协议", "合规备案", "/pages/public/setting", Icons.Outlined.Shield))
        // The note repeats the balance shown in the asset card, formatted the same way and
        // prefixed with "¥".
        add(MenuEntry("我的钱包", "¥" + PriceUtils.fenToYuan(state.walletBalanceFen), "/pages/user/wallet/money", Icons.Outlined.AccountBalanceWallet))
        // An empty note makes MenuRow skip the note text.
        add(MenuEntry("浏览足迹", "", "/pages/user/goods-log", Icons.Outlined.History))
    }
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(neutralWhite)
            .border(1.dp, borderLine, RoundedCornerShape(18.dp)),
    ) {
        // A divider is drawn before every entry except the first, so n entries get n−1 lines and
        // none at the card's top or bottom edge.
        entries.forEachIndexed { index, entry ->
            if (index > 0) {
                Box(Modifier.fillMaxWidth().height(1.dp).background(borderLine))
            }
            // Every row goes through navigate, so login gating and the isImplemented check apply
            // to fixed entries and tool banners alike.
            MenuRow(entry, onClick = { onNavigate(entry.url) })
        }
    }
}

@Composable
private fun MenuRow(entry: MenuEntry, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 15.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(30.dp).clip(RoundedCornerShape(9.dp)).background(canvas),
            contentAlignment = Alignment.Center,
        ) {
            // Fixed entries always have a vector icon; tool banners have none, so they show picUrl
            // when it is non-blank and otherwise their char text.
            if (entry.icon != null) {
                Icon(entry.icon, contentDescription = entry.title, tint = plumDeep, modifier = Modifier.size(17.dp))
            } else if (!entry.picUrl.isNullOrBlank()) {
                AsyncImage(
                    model = entry.picUrl,
                    contentDescription = entry.title,
                    modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(9.dp)),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Text(entry.char, color = plumDeep, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
        // weight(1f) gives the title whatever width the icon, note and arrow leave, and the title
        // ellipsizes first; the note keeps its full single line.
        Text(
            text = entry.title,
            color = ink,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // A null or blank note is skipped entirely, so the row keeps no empty gap for it.
        if (!entry.note.isNullOrBlank()) {
            Text(
                text = entry.note,
                color = inkMuted,
                fontSize = 11.5.sp,
                maxLines = 1,
                modifier = Modifier.padding(end = 2.dp),
            )
        }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = inkFaint, modifier = Modifier.size(16.dp))
    }
}

// 礼券列表与设置页无需登录即可进入
private fun needsAuth(url: String): Boolean = !url.startsWith("/pages/coupon/list") && !url.startsWith("/pages/public/setting")

/**
 * The title and url are joined with a space, lowercased, and tested for any keyword as a
 * substring. Lowercasing only affects the Latin keywords; for example, a title "Gold Club" becomes
 * "gold club …" and is hidden. Keywords also match inside longer words.
 */
private fun isDisabledMarketingTool(banner: Banner): Boolean {
    val key = "${banner.title} ${banner.url}".lowercase()
    return listOf("签到", "积分", "黄金会员", "gold", "sign-in", "sign_in", "point").any { key.contains(it) }
}

/**
 * Matching is by prefix, so sub-paths pass; for example, "/pages/user/wallet/money" matches
 * "/pages/user/wallet", while "/pages/user" alone does not. The same list filters tool banners in
 * MenuGroup and decides whether navigate forwards a url to onOpenRoute.
 */
private fun isImplemented(url: String): Boolean = url.startsWith("/pages/coupon/list") ||
    url.startsWith("/pages/user/address") ||
    url.startsWith("/pages/user/wallet") ||
    url.startsWith("/pages/user/goods-log") ||
    url.startsWith("/pages/public/setting") ||
    url.startsWith("/pages/chat") ||
    url.startsWith("/pages/order/list") ||
    url.startsWith("/pages/goods") ||
    url.startsWith("/pages/yc")
