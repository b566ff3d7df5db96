/*
 * Holds the composable bodies the nav graph runs for each route, plus pageRoute, which turns
 * "/pages/..." links into route strings. Most helpers reuse one destination per controller and
 * call it in one of three shapes: invoke with scope and entry, Content on the entry, or invoke on
 * the entry. The main, checkout, pay, pay-result and member helpers instead read arguments or
 * savedStateHandle keys themselves. They wire each callback to a navigate or popBackStack call,
 * and some use popUpTo to replace earlier steps on the back stack.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.checkout.CheckoutRoute
import com.lornenor.app.feature.checkout.PayResultRoute
import com.lornenor.app.feature.checkout.PayRoute
import com.lornenor.app.feature.member.MemberCardRoute
import com.lornenor.app.feature.member.MemberRewardRoute
import com.lornenor.app.pangle.PangleHomeAdSession

/*
 * The screen helpers AppNavHost calls inside each `composable` entry: each creates its Destination
 * class for the controller and hands it the entry's AnimatedContentScope and back stack entry.
 */

/** Inside a NavHost entry the view-model owner is the entry itself. */
private val currentEntry: NavBackStackEntry
    /**
     * The unchecked cast throws if the current owner is null or is not a back stack entry, so
     * these helpers work only inside a NavHost destination.
     */
    @Composable get() = LocalViewModelStoreOwner.current as NavBackStackEntry

/**
 * remember is keyed on navController, so the destination is built once and reused across
 * recompositions, and built again only for a new controller. create is crossinline because it runs
 * inside remember's lambda.
 */
@Composable
private inline fun <T> rememberDestination(navController: NavHostController, crossinline create: (NavHostController) -> T): T =
    remember(navController) { create(navController) }

@Composable
fun mainScreen(navController: NavHostController, pangleSession: PangleHomeAdSession) {
    // Read once per composition; the callbacks below capture this entry and write to its
    // savedStateHandle.
    val entry = currentEntry
    // "tab" is observed as a StateFlow, so a value written to this entry's savedStateHandle shows
    // up as requestedTab.
    val requestedTab by entry.savedStateHandle.getStateFlow<Int?>("tab", null).collectAsStateWithLifecycle()
    // onRequestLogin stores the wanted tab before opening login. onTabConsumed resets the key to
    // null, so the request is applied once and not again after recomposition or restore.
    MainScreen(
        requestedTab = requestedTab,
        onTabConsumed = { entry.savedStateHandle["tab"] = null },
        onOpenProduct = { navController.navigate(Routes.productDetail(it)) },
        onOpenSearch = { navController.navigate("search") },
        onOpenLogin = { navController.navigate("login") },
        onRequestLogin = { tab ->
            entry.savedStateHandle["tab"] = tab
            navController.navigate("login")
        },
        onCheckoutFromCart = { ids -> navController.navigate(Routes.checkoutCart(ids)) },
        onOpenOrders = { status -> navController.navigate(Routes.orderList(status)) },
        onOpenRoute = { url -> pageRoute(url)?.let { navController.navigate(it) } },
        onOpenMemberCard = { navController.navigate("member/card") },
        ads = pangleSession,
    )
}

/** `/pages/...` 链接 → 路由；不认识的链接返回 null。 */
internal fun pageRoute(url: String): String? {
    // path is everything before the first '?'. Query values are not URL-decoded.
    val path = url.substringBefore('?')
    // Each '&' part becomes key to value; a part without '=' maps to "", and a repeated key keeps
    // its last value. With no '?', the map holds one entry, "" to "". For example,
    // "/pages/goods/detail?id=12&x" gives {id=12, x=""}.
    val query = url.substringAfter('?', "").split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
    // The first matching prefix wins, and prefixes also match longer paths, so "/pages/chatroom"
    // also yields "chat".
    return when {
        path.startsWith("/pages/coupon/list") -> "coupon-list"
        path.startsWith("/pages/user/address") -> "address-list"
        path.startsWith("/pages/user/wallet") -> "wallet"
        path.startsWith("/pages/user/goods-log") -> "history"
        path.startsWith("/pages/public/setting") -> "settings"
        path.startsWith("/pages/chat") -> "chat"
        // A missing or non-integer status gives orderList(null), which is plain "order-list".
        path.startsWith("/pages/order/list") -> Routes.orderList(query["status"]?.toIntOrNull())
        // An id that parses as Long opens product detail. Otherwise the goods list is built, e.g.
        // "/pages/goods/list?keyword=tea&categoryId=5" gives
        // "goods-list?keyword=tea&categoryId=5", and an unparsable categoryId is dropped.
        path.startsWith("/pages/goods") -> query["id"]?.toLongOrNull()?.let(Routes::productDetail)
            ?: Routes.goodsList(query["keyword"], query["categoryId"]?.toLongOrNull())
        path.startsWith("/pages/yc") -> "youxiang"
        path.startsWith("/pages/member/reward") -> "member/reward"
        else -> null
    }
}

/**
 * The destination is invoked with this AnimatedContentScope and the entry, so it gets the
 * transition scope explicitly.
 */
@Composable
fun AnimatedContentScope.goodsListScreen(navController: NavHostController) =
    rememberDestination(navController, ::GoodsListComposable)(this, currentEntry)

/**
 * with makes the destination the receiver, so Content resolves on it and receives only the entry.
 */
@Composable
fun AnimatedContentScope.loginScreen(navController: NavHostController) =
    with(rememberDestination(navController, ::AppNavHostLoginDestination)) { Content(currentEntry) }

@Composable
fun AnimatedContentScope.productScreen(navController: NavHostController) =
    with(rememberDestination(navController, ::AppNavHostProductDetailDestination)) { Content(currentEntry) }

@Composable
fun AnimatedContentScope.searchScreen(navController: NavHostController) =
    with(rememberDestination(navController, ::AppNavHostSearchDestination)) { Content(currentEntry) }

@Composable
fun AnimatedContentScope.orderListScreen(navController: NavHostController) =
    rememberDestination(navController, ::OrderListDestination)(this, currentEntry)

@Composable
fun AnimatedContentScope.orderDetailScreen(navController: NavHostController) =
    rememberDestination(navController, ::OrderDetailDestination)(this, currentEntry)

@Composable
fun AnimatedContentScope.expressScreen(navController: NavHostController) =
    rememberDestination(navController, ::ExpressDestination)(this, currentEntry)

@Composable
fun AnimatedContentScope.commentScreen(navController: NavHostController) =
    rememberDestination(navController, ::CommentDestination)(this, currentEntry)

@Composable
fun AnimatedContentScope.addressListScreen(navController: NavHostController) =
    rememberDestination(navController, ::AddressListDestination)(this, currentEntry)

@Composable
fun AnimatedContentScope.addressSelectScreen(navController: NavHostController) =
    rememberDestination(navController, ::AddressPickDestination)(this, currentEntry)

@Composable
fun AnimatedContentScope.addressEditScreen(navController: NavHostController) =
    rememberDestination(navController, ::AddressEditDestination)(this, currentEntry)

/**
 * with makes the destination the receiver, so its invoke is called with only the entry.
 */
@Composable
fun AnimatedContentScope.couponListScreen(navController: NavHostController) =
    with(rememberDestination(navController, ::CouponListDestination)) { invoke(currentEntry) }

@Composable
fun AnimatedContentScope.walletScreen(navController: NavHostController) =
    with(rememberDestination(navController, ::WalletDestination)) { invoke(currentEntry) }

@Composable
fun AnimatedContentScope.settingsScreen(navController: NavHostController) =
    with(rememberDestination(navController, ::SettingDestination)) { invoke(currentEntry) }

@Composable
fun AnimatedContentScope.deleteAccountScreen(navController: NavHostController) =
    with(rememberDestination(navController, ::DeleteAccountDestination)) { invoke(currentEntry) }

@Composable
fun AnimatedContentScope.protocolScreen(navController: NavHostController) =
    with(rememberDestination(navController, ::ProtocolDestination)) { invoke(currentEntry) }

@Composable
fun AnimatedContentScope.historyScreen(navController: NavHostController) =
    with(rememberDestination(navController, ::HistoryDestination)) { invoke(currentEntry) }

@Composable
fun AnimatedContentScope.chatScreen(navController: NavHostController) =
    with(rememberDestination(navController, ::ChatDestination)) { invoke(currentEntry) }

@Composable
fun AnimatedContentScope.ycVerifyScreen(navController: NavHostController) =
    rememberDestination(navController, ::YcVerifyComposable)(this, currentEntry)

@Composable
fun AnimatedContentScope.ycReviewScreen(navController: NavHostController) =
    rememberDestination(navController, ::YcReviewComposable)(this, currentEntry)

@Composable
fun AnimatedContentScope.ycProfileScreen(navController: NavHostController) =
    rememberDestination(navController, ::YcProfileComposable)(this, currentEntry)

@Composable
fun AnimatedContentScope.ycSubmitScreen(navController: NavHostController) =
    rememberDestination(navController, ::YcSubmitComposable)(this, currentEntry)

@Composable
fun AnimatedContentScope.ycAuthScreen(navController: NavHostController) =
    rememberDestination(navController, ::YcAuthComposable)(this, currentEntry)

@Composable
fun AnimatedContentScope.ycResultScreen(navController: NavHostController) =
    with(rememberDestination(navController, ::AppNavHostYcResultDestination)) { Content(currentEntry) }

@Composable
fun AnimatedContentScope.ycWebScreen(navController: NavHostController) =
    with(rememberDestination(navController, ::AppNavHostYcWebDestination)) { Content(currentEntry) }

@Composable
fun checkoutScreen(navController: NavHostController) {
    val entry = currentEntry
    // selectedAddressId comes from this entry's savedStateHandle as a StateFlow, so a value
    // written there while another screen is on top appears here on return.
    val selectedAddressId by entry.savedStateHandle.getStateFlow<Long?>("selectedAddressId", null).collectAsStateWithLifecycle()
    CheckoutRoute(
        skuId = entry.arguments?.getString("skuId"),
        count = entry.arguments?.getString("count"),
        cartIds = entry.arguments?.getString("cartIds"),
        selectedAddressId = selectedAddressId,
        onBack = { navController.popBackStack() },
        onPickAddress = { navController.navigate("address-select") },
        onPay = { orderId, payOrderId ->
            navController.navigate(Routes.pay(orderId, payOrderId)) { popUpTo("checkout?skuId={skuId}&count={count}&cartIds={cartIds}") { inclusive = true } }
        },
    )
}

@Composable
fun payScreen(navController: NavHostController) {
    val entry = currentEntry
    // Bundle.getLong already returns 0 for a missing key; ?: 0L covers only a null arguments
    // bundle.
    val payOrderId = entry.arguments?.getLong("payOrderId") ?: 0L
    val orderId = entry.arguments?.getLong("orderId") ?: 0L
    PayRoute(
        payOrderId = payOrderId,
        orderId = orderId,
        onBack = { navController.popBackStack() },
        onResult = { fail ->
            navController.navigate(Routes.payResult(payOrderId, orderId, fail)) { popUpTo("pay/{payOrderId}/{orderId}") { inclusive = true } }
        },
    )
}

@Composable
fun payResultScreen(navController: NavHostController) {
    val entry = currentEntry
    PayResultRoute(
        payOrderId = entry.arguments?.getLong("payOrderId") ?: 0L,
        orderId = entry.arguments?.getLong("orderId") ?: 0L,
        fail = entry.arguments?.getString("fail"),
        onBack = { navController.popBackStack() },
        onViewOrder = { navController.navigate(Routes.orderDetail(it)) { popUpTo("main") } },
        onGoHome = { navController.popBackStack("main", false) },
    )
}

@Composable
fun memberCardScreen(navController: NavHostController) = MemberCardRoute(
    onBack = { navController.popBackStack() },
    onOpenLogin = { navController.navigate("login") },
    onNavigateRoute = { url -> pageRoute(url)?.let { navController.navigate(it) } },
)

@Composable
fun memberRewardScreen(navController: NavHostController) = MemberRewardRoute(onBack = { navController.popBackStack() })
