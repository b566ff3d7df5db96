/*
 * Exercises the order list, detail, express and comment screens inside MainActivity against the
 * local mall server. Orders are created directly in the server's order store and moved through
 * paid and shipped by store calls between UI steps. The @Before hook signs user 7 in; open then
 * installs a NavHost starting at any of the four route patterns, and the detail screen's pay
 * callback records ids in paid instead of navigating. Assertions read the StoredOrder objects
 * returned by createOrder, so they see the status changes made through the screens.
 */
package com.lornenor.app.feature.order

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasScrollAction
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lornenor.app.ComposeWaits
import com.lornenor.app.MainActivity
import com.lornenor.app.MallServerRule
import com.lornenor.app.core.model.UserSession
import kotlinx.coroutines.runBlocking
import mallserver.OrderLine
import mallserver.OrderStore
import mallserver.StoredOrder
import mallserver.orderStore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Orders against the mall-server stand-in: the four order Routes in a small NavHost. */
@RunWith(RobolectricTestRunner::class)
class OrderFlowTest : ComposeWaits {
    private val server = MallServerRule()
    override val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val store get() = server.server.orderStore
    /**
     * Each entry is the (orderId, payOrderId) pair handed to the detail screen's pay callback.
     */
    private val paid = mutableListOf<Pair<Long, Long>>()

    @Before
    fun signIn() = runBlocking {
        server.server.tokens["tok-7"] = 7L
        compose.activity.preferences.setPrivacyAgreed()
        compose.activity.preferences.saveSession(UserSession(userId = 7L, accessToken = "tok-7"))
    }

    /**
     * Every order has one line built from 1990 and 2 with 500 added; the detail screen's ¥44.80
     * equals 1990 × 2 + 500 = 4480 cents.
     */
    private fun order(name: String, user: Long = 7L): StoredOrder =
        store.createOrder(user, listOf(OrderLine(name, "", 1990, 2)), "张三", "13800000000", "浙江省杭州市西湖区文三路 1 号", 500)

    private fun open(start: String) = compose.runOnUiThread {
        compose.activity.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = start) {
                composable("list?status={status}", listOf(navArgument("status") { type = NavType.StringType; nullable = true })) {
                    // A missing or non-numeric status becomes null, which is what starting at the
                    // raw pattern produces.
                    OrderListRoute(
                        initialStatus = it.arguments?.getString("status")?.toIntOrNull(),
                        onBack = {},
                        onOrderDetail = { id -> nav.navigate("detail/$id") },
                        onExpress = { id -> nav.navigate("express/$id") },
                        onComment = { id -> nav.navigate("comment/$id") },
                    )
                }
                composable("detail/{id}", listOf(navArgument("id") { type = NavType.LongType })) {
                    OrderDetailRoute(it.arguments!!.getLong("id"), onBack = { nav.popBackStack() }, onPay = { oid, pid -> paid += oid to pid })
                }
                composable("express/{id}", listOf(navArgument("id") { type = NavType.LongType })) {
                    ExpressRoute(it.arguments!!.getLong("id"), onBack = { nav.popBackStack() })
                }
                composable("comment/{id}", listOf(navArgument("id") { type = NavType.LongType })) {
                    CommentRoute(it.arguments!!.getLong("id"), onBack = { nav.popBackStack() }, onDone = { nav.popBackStack() })
                }
            }
        }
    }

    private fun waitGone(text: String) = compose.waitUntil(15_000) { !shown(text) }
    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()
    /**
     * Waits until the latest toast equals text.
     */
    private fun toast(text: String) = until { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun orderGoesFromUnpaidToDoneThroughTheScreens() {
        val o = order("山茶花香薰")
        open("list?status={status}")
        waitFor("山茶花香薰")
        // On the list card, the pay button opens the order detail; the second pay tap there hands
        // the ids to onPay.
        tap("去支付")
        waitFor("实付款")
        assertTrue(shown("¥44.80") && shown("文三路"))
        tap("去支付")
        assertEquals(listOf(o.id to o.payOrderId), paid)

        // Payment is completed in the store, so only the reloaded list can reflect it.
        store.markPaid(o.id)
        compose.onNodeWithContentDescription("返回").performClick()
        // The card's own status, not the tab of the same name: the list has come back with the paid order.
        until { compose.onAllNodes(hasText("山茶花香薰") and hasText("待发货")).fetchSemanticsNodes().isNotEmpty() }
        // Shipping with no company or number still leaves an express number on the order, which
        // the trace page must show.
        store.ship(o.id, null, null)
        tap("待收货")
        waitFor("确认收货")
        tap("查看物流")
        waitFor("已揽收")
        assertTrue(shown(o.expressNo!!))
        compose.onNodeWithContentDescription("返回").performClick()
        waitFor("确认收货")
        tap("确认收货")
        // Confirming receipt moves the order out of the awaiting-receipt tab, leaving that tab
        // empty.
        waitFor("暂无订单")
        tap("待评价")
        waitFor("山茶花香薰")
        tap("评价")
        waitFor("提交评价")
        // The comment form checks the score before the content, so each missing part gives its own
        // toast.
        tap("提交评价")
        toast("请选择评分")
        compose.onNodeWithContentDescription("5星").performClick()
        tap("提交评价")
        toast("请填写评价内容")
        compose.onNode(hasSetTextAction()).performTextInput("香味很淡雅")
        tap("提交评价")
        waitFor("暂无订单")
        assertEquals(OrderStore.COMPLETED, o.status)
        assertEquals(5 to "香味很淡雅", o.commentScore to o.commentContent)
    }

    @Test
    fun listFiltersByStatusAndPagesToTheEnd() {
        // Twelve unpaid orders and one shipped; status 0 lists only the unpaid ones, the last
        // created showing first.
        repeat(12) { order("待付商品$it") }
        val shipped = order("已发商品").also { store.markPaid(it.id); store.ship(it.id, "中通快递", "ZT123") }
        open("list?status=0")
        waitFor("待付商品11")
        assertTrue(!shown("已发商品"))
        // The next page loads once the end is reached, so the scroll is tried again until it has come.
        compose.waitUntil(15_000) { runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText("没有更多了")) }.isSuccess }
        waitFor("待付商品0")
        tap("待收货")
        waitFor("已发商品")
        assertTrue(!shown("待付商品"))
        assertEquals(OrderStore.DELIVERED, shipped.status)
    }

    @Test
    fun detailConfirmsReceiptAndTheTraceShowsIt() {
        // Paid and shipped first, so the detail offers receipt confirmation.
        val o = order("丝巾").also { store.markPaid(it.id); store.ship(it.id, "中通快递", "ZT123") }
        open("detail/${o.id}")
        waitFor("包裹正在路上")
        tap("确认收货")
        waitFor("已签收，快来评价吧")
        toast("已确认收货")
        // After confirmation, the order waits for a comment.
        assertEquals(OrderStore.UNCOMMENTED, o.status)
        open("express/${o.id}")
        waitFor("已签收")
        assertTrue(shown("ZT123") && shown("中通快递"))
    }

    @Test
    fun othersOrdersAndUnshippedTracesAreRefused() {
        // An order of user 8 must not open for signed-in user 7, and an order that was never
        // shipped has no trace.
        val theirs = order("别人的订单", user = 8L)
        val mine = order("未发货订单")
        open("detail/${theirs.id}")
        waitFor("订单不存在")
        open("express/${mine.id}")
        waitFor("订单尚未发货")
    }

    private fun assertTrue(b: Boolean) = org.junit.Assert.assertTrue(b)
}
