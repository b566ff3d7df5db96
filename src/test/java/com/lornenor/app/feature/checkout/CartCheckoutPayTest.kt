/*
 * Walks the cart, checkout, address picking and payment screens inside MainActivity over HTTP to
 * the local mall server, then checks the server's cart, order, wallet and stock stores directly.
 * open signs user 1 in, optionally creates addresses through the server's API, and installs a
 * NavHost whose route patterns match those the Routes helpers build, so generated links resolve.
 * Callbacks that would leave this graph, such as viewing an order or going home, append to opened
 * instead of navigating. Tests seed server state first, then call open, and wait on text because
 * every screen loads asynchronously.
 */
package com.lornenor.app.feature.checkout

import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lornenor.app.ComposeWaits
import com.lornenor.app.MainActivity
import com.lornenor.app.MallServerRule
import com.lornenor.app.core.model.UserSession
import com.lornenor.app.feature.address.AddressListRoute
import com.lornenor.app.feature.cart.CartRoute
import com.lornenor.app.navigation.Routes
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import mallserver.OrderStore
import mallserver.cartStore
import mallserver.orderStore
import mallserver.skuStore
import mallserver.walletStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Cart tab → checkout → pay → pay result over the app's route patterns, against the mall-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class CartCheckoutPayTest : ComposeWaits {
    private val server = MallServerRule()
    override val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val mall get() = server.server
    /**
     * Records exits from the graph in order: "changed" for cart edits, "order <id>" and "home"
     * from the pay result page.
     */
    private val opened = mutableListOf<String>()

    /** Signs user 1 in (seeded wallet ¥128.50), optionally with addresses, and shows [start]. */
    private fun open(start: String, vararg addresses: String) {
        mall.tokens["tok-1"] = 1L
        // Addresses go through the HTTP API before the UI starts, so checkout's first load already
        // finds them.
        addresses.forEach { name ->
            post("app/address/create", """{"name":"$name","mobile":"13800000000","areaId":330106,"detailAddress":"文三路 1 号"}""")
        }
        runBlocking {
            compose.activity.preferences.setPrivacyAgreed()
            compose.activity.preferences.saveSession(UserSession(userId = 1L, accessToken = "tok-1"))
        }
        compose.runOnUiThread {
            compose.activity.setContent {
                val nav = rememberNavController()
                // Optional query arguments are nullable with a null default, so a link that leaves
                // one out still matches the route.
                fun str(vararg names: String) = names.map { n -> navArgument(n) { type = NavType.StringType; nullable = true; defaultValue = null } }
                NavHost(nav, startDestination = start) {
                    composable("cart") {
                        CartRoute(onOpenProduct = {}, onCheckout = { nav.navigate(Routes.checkoutCart(it)) }, onOpenLogin = {},
                            onGoDiscover = {}, onCartChanged = { opened += "changed" })
                    }
                    composable("checkout?skuId={skuId}&count={count}&cartIds={cartIds}", str("skuId", "count", "cartIds")) { entry ->
                        val picked by entry.savedStateHandle.getStateFlow<Long?>("selectedAddressId", null).collectAsState()
                        val a = entry.arguments!!
                        CheckoutRoute(a.getString("skuId"), a.getString("count"), a.getString("cartIds"), picked, onBack = {},
                            onPickAddress = { nav.navigate("address-select") }, onPay = { oid, pid -> nav.navigate(Routes.pay(oid, pid)) })
                    }
                    composable("address-select") {
                        // Writes the chosen id into the checkout entry below this one and pops,
                        // which is how the selection reaches the collected state on checkout.
                        AddressListRoute(pickMode = true, onBack = {}, onAddressEdit = {}, onAddressSelect = { id ->
                            nav.previousBackStackEntry?.savedStateHandle?.set("selectedAddressId", id)
                            nav.popBackStack()
                        })
                    }
                    composable("pay/{payOrderId}/{orderId}", listOf(navArgument("payOrderId") { type = NavType.LongType }, navArgument("orderId") { type = NavType.LongType })) {
                        val pid = it.arguments!!.getLong("payOrderId")
                        val oid = it.arguments!!.getLong("orderId")
                        PayRoute(pid, oid, onBack = {}, onResult = { fail -> nav.navigate(Routes.payResult(pid, oid, fail)) })
                    }
                    // fail is optional, so the same pattern serves both the success and the
                    // failure page.
                    composable("pay-result/{payOrderId}/{orderId}?fail={fail}", listOf(navArgument("payOrderId") { type = NavType.LongType }, navArgument("orderId") { type = NavType.LongType }) + str("fail")) {
                        val a = it.arguments!!
                        PayResultRoute(a.getLong("payOrderId"), a.getLong("orderId"), a.getString("fail"), onBack = {},
                            onViewOrder = { id -> opened += "order $id" }, onGoHome = { opened += "home" })
                    }
                }
            }
        }
    }

    /**
     * Posts JSON as tok-1; reading the input stream sends the request, and HttpURLConnection
     * throws there on an error status, so a failed seed stops the test.
     */
    private fun post(path: String, json: String) = (URL(mall.baseUrl + path).openConnection() as HttpURLConnection).run {
        requestMethod = "POST"; doOutput = true
        setRequestProperty("Authorization", "Bearer tok-1"); setRequestProperty("Content-Type", "application/json")
        outputStream.use { it.write(json.toByteArray()) }
        inputStream.use { it.readBytes() }
    }

    /**
     * Requiring a click action skips plain text that repeats a button label, such as a price.
     */
    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()
    private fun tapDesc(text: String) = compose.onNodeWithContentDescription(text).performClick()
    private fun toast(text: String) {
        // A timeout is swallowed here so the assertion below reports the toast that was actually
        // shown.
        runCatching { until { ShadowToast.getTextOfLatestToast() == text } }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cartLineBecomesAnOrderPaidFromTheWallet() {
        // One unit of sku 10200 at ¥128.00 against a ¥128.50 wallet, so paying leaves 12850 −
        // 12800 = 50 cents.
        mall.cartStore.add(1L, mall.skuStore.sku(10200)!!, 1)
        open("cart", "张三")
        waitFor("山茶花保湿面霜")
        assertTrue(shown("¥128.00"))
        tapDesc("增加山茶花保湿面霜")
        waitFor("¥256.00")
        tapDesc("减少山茶花保湿面霜")
        waitFor("去结算(1)")
        // The total changes only after the server confirms the new count, so checkout waits until
        // ¥256.00 is gone.
        compose.waitUntil(15_000) { !shown("¥256.00") }
        tap("去结算(1)")
        waitFor("实付款")
        assertTrue(shown("包邮") && shown("张三") && shown("¥128.00"))
        tap("提交订单")
        // Submitting lands on the pay page, recognised by the wallet balance together with the
        // submit button having disappeared.
        compose.waitUntil(15_000) { shown("可用余额 ¥128.50") && !shown("提交订单") }
        tap("确认支付 ¥128.00")
        waitFor("支付成功")
        val order = mall.orderStore.list(1L, OrderStore.UNDELIVERED).single()
        assertEquals(12800L, order.payPrice)
        assertEquals(50L, mall.walletStore.balance(1L))
        assertTrue(mall.cartStore.lines(1L).isEmpty())
        assertEquals(79, mall.skuStore.sku(10200)!!.stock)
        tap("查看订单")
        assertEquals("order ${order.id}", opened.last())
    }

    @Test
    fun quantityStaysWithinStockAndDeleteAsksFirst() {
        // The cart already holds 20 of sku 10102, so the increase tap is refused with the
        // stock-limit toast.
        mall.cartStore.add(1L, mall.skuStore.sku(10102)!!, 20)
        mall.cartStore.add(1L, mall.skuStore.sku(10300)!!, 1)
        open("cart")
        waitFor("白茶香氛沐浴露")
        tapDesc("增加玫瑰精华修护液")
        toast("库存不足，最多可购买 20 件")
        // Unticking sku 10102 leaves only the ¥59.00 line of sku 10300 selected, and the server's
        // lines must show that before deleting.
        tapDesc("选择玫瑰精华修护液")
        waitFor("¥59.00")
        compose.waitUntil(15_000) { mall.cartStore.lines(1L).map { it.selected } == listOf(false, true) }
        tap("管理")
        tap("删除(1)")
        waitFor("删除藏品")
        tap("再想想")
        compose.waitUntil(15_000) { !shown("删除藏品") }
        // Cancelling the dialog must keep both lines.
        assertEquals(2, mall.cartStore.lines(1L).size)
        tap("删除(1)")
        waitFor("删除藏品")
        tap("删除")
        compose.waitUntil(15_000) { !shown("白茶香氛沐浴露") }
        // Only the selected line is removed.
        assertEquals(listOf(10102L), mall.cartStore.lines(1L).map { it.skuId })
        assertTrue(opened.contains("changed"))
    }

    @Test
    fun buyNowWithoutAddressGivesAMessageAndNoOrder() {
        open(Routes.checkoutBuyNow(10300, 1))
        waitFor("实付款")
        // ¥69.00 is the ¥59.00 item plus ¥10.00; without an address, submitting gives a toast and
        // no order is created.
        assertTrue(shown("请添加收货地址") && shown("¥10.00") && shown("¥69.00"))
        tap("提交订单")
        toast("请先添加收货地址")
        assertTrue(mall.orderStore.list(1L, OrderStore.UNPAID).isEmpty())
    }

    @Test
    fun addressPickedThroughAddressSelectGoesIntoTheOrder() {
        open(Routes.checkoutBuyNow(10800, 2), "张三", "李四")
        waitFor("张三")
        assertTrue(shown("-¥20.00") && shown("¥578.00"))
        // Tapping the shown address opens address-select; the list entry is found by substring
        // because its label holds more than the name.
        tap("张三  13800000000")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("李四", substring = true) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText("李四", substring = true) and hasClickAction())[0].performClick()
        compose.waitUntil(15_000) { !shown("选择收货地址") && !shown("张三") && shown("李四") }
        tap("提交订单")
        compose.waitUntil(15_000) { mall.orderStore.list(1L, OrderStore.UNPAID).isNotEmpty() }
        val order = mall.orderStore.list(1L, OrderStore.UNPAID).single()
        // The order carries the picked receiver and a pay price of 57800 cents, the ¥578.00 total
        // shown at checkout.
        assertTrue(order.receiverName == "李四" && order.status == OrderStore.UNPAID && order.payPrice == 57800L)
    }

    @Test
    fun shortWalletIsRefusedAndAThirdPartyChannelEndsOnTheFailurePage() {
        open(Routes.checkoutBuyNow(10800, 2), "张三")
        waitFor("张三")
        tap("提交订单")
        compose.waitUntil(15_000) { shown("可用余额 ¥128.50") && !shown("提交订单") }
        // 57800 cents exceeds the 12850 balance, so the wallet refuses and the balance stays
        // untouched.
        tap("确认支付 ¥578.00")
        toast("钱包余额不足")
        val order = mall.orderStore.list(1L, OrderStore.UNPAID).single()
        assertTrue(mall.walletStore.balance(1L) == 12850L)
        compose.onNode(hasText("支付宝")).performClick()
        // Waits until the other channel shows as selected before paying again.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("支付宝") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        tap("确认支付 ¥578.00")
        waitFor("支付失败")
        // The third-party channel ends on the failure page showing the order number, while the
        // order itself stays unpaid.
        assertTrue(shown("支付未完成") && shown(order.no))
        assertEquals(OrderStore.UNPAID, order.status)
    }
}
