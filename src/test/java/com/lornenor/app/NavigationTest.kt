/*
 * Robolectric tests that use MainActivity as a user would, moving between screens through the
 * app's own navigation against the in-process mall server. A separate plain check covers how
 * pageRoute turns /pages links into route strings. The member prompt may or may not appear on the
 * home tab, so both flow tests close it only when its text is shown. shown() is overridden to
 * match whole text, so a one-character badge count does not match longer labels that contain it.
 */
package com.lornenor.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.lornenor.app.core.model.UserSession
import com.lornenor.app.navigation.pageRoute
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import mallserver.cartStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** From the start: consent, the tabs, login asked by a gated tab, a /pages link from mine, and the cart badge. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest : ComposeWaits {
    private val server = MallServerRule()
    override val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Ten seconds per wait, because these flows cross several screens.
     */
    override val waitMs = 10_000L

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * hasText without substring matches only whole text, unlike the ComposeWaits default.
     */
    override fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun accountTabAsksForLoginThenOpensAndMineLinksOpenTheirScreens() {
        waitFor("同意并继续")
        compose.onNodeWithText("同意并继续").performClick()
        waitFor("发现")
        if (shown("立即领取黑曜礼券")) compose.onNodeWithContentDescription("关闭").performClick()

        // The account tab needs a login: without a session it shows the login screen, and logging
        // in lands on the account tab with the wallet balance.
        compose.onNodeWithText("账户").performClick()
        waitFor("立即登录")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("13800000000")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("123456")
        compose.onNodeWithText("立即登录").performClick()
        waitFor("钱包余额(元)")
        waitFor("128.50")

        // The address link from the account tab opens the address screen.
        compose.onNodeWithText("收货地址管理").performScrollTo().performClick()
        waitFor("新增收货地址")
    }

    @Test
    fun productFromHomeAddedToCartShowsOnTheCartBadge() {
        // Token and session are set before any screen loads, and consent and session are written
        // directly instead of through the screens.
        server.server.tokens["token-1"] = 1L
        runBlocking {
            compose.activity.preferences.setPrivacyAgreed()
            compose.activity.preferences.saveSession(UserSession(userId = 1L, mobile = "13800000000", accessToken = "token-1"))
        }
        waitFor("推荐")
        if (shown("立即领取黑曜礼券")) compose.onNodeWithContentDescription("关闭").performClick()
        // Scrolls the first scrollable container until the product is composed; a lazy list has no
        // node for an item until it scrolls into reach.
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("山茶花保湿面霜"))
        compose.onNodeWithText("山茶花保湿面霜").performClick()
        waitFor("加入备购")
        compose.onNodeWithText("加入备购").performClick()
        waitFor("加入备购清单")
        compose.onNodeWithText("加入备购清单").performClick()
        // Waits on the server's cart instead of the screen, so the line is known to be stored
        // before going back.
        compose.waitUntil(10_000) { server.server.cartStore.lines(1L).isNotEmpty() }
        // System back returns to the tabs, where the cart badge shows 1; the whole-text shown()
        // makes that an exact match.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("1")
        compose.onNodeWithText("备货").performClick()
        waitFor("去结算(1)")
    }

    @Test
    fun pageLinksMapToRoutes() {
        // Query values carry over: status=10 becomes a route argument, goods/index?id=12 becomes
        // product/12, and an unknown path gives null.
        assertEquals("coupon-list", pageRoute("/pages/coupon/list"))
        assertEquals("wallet", pageRoute("/pages/user/wallet/money"))
        assertEquals("history", pageRoute("/pages/user/goods-log"))
        assertEquals("order-list?status=10", pageRoute("/pages/order/list?status=10"))
        assertEquals("product/12", pageRoute("/pages/goods/index?id=12"))
        assertEquals("youxiang", pageRoute("/pages/yc/index"))
        assertEquals("member/reward", pageRoute("/pages/member/reward"))
        assertNull(pageRoute("/pages/unknown"))
    }
}
