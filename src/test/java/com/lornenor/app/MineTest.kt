/*
 * Robolectric tests of the account screens. Each screen is composed alone in MainActivity and runs
 * against the in-process mall server, whose seeded data for member 1 the checks rely on: coupons,
 * a wallet, history, chat and orders. signIn() writes consent and a session for member 1 straight
 * into preferences, and by default also registers the token on the server. Passing onServer =
 * false leaves the token unknown to the server, which the failure paths use. Each test then acts
 * through the UI and checks the callbacks it set, the text on screen, the server's stores and
 * preferences.
 */
package com.lornenor.app

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import com.lornenor.app.core.model.UserSession
import com.lornenor.app.feature.mine.ChatRoute
import com.lornenor.app.feature.mine.CouponListRoute
import com.lornenor.app.feature.mine.DeleteAccountRoute
import com.lornenor.app.feature.mine.HistoryRoute
import com.lornenor.app.feature.mine.MineRoute
import com.lornenor.app.feature.mine.SettingRoute
import com.lornenor.app.feature.mine.SignInViewModel
import androidx.hilt.navigation.compose.hiltViewModel
import com.lornenor.app.feature.mine.WalletRoute
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import mallserver.chatStore
import mallserver.historyStore
import mallserver.OrderLine
import mallserver.orderStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The mine tab, settings, coupons, wallet, history, delete account and chat, driven through their Routes. */
@RunWith(RobolectricTestRunner::class)
class MineTest : ComposeWaits {
    /**
     * Outer in the RuleChain, so the base url property is set before MainActivity starts.
     */
    private val server = MallServerRule()
    override val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * A getter on the running activity, valid only after launch.
     */
    private val prefs get() = compose.activity.preferences

    /** Consent given and seeded member 1 signed in (token known to the stand-in, session saved). */
    private fun signIn(token: String = "token-1", onServer: Boolean = true) = runBlocking {
        // With onServer false, the saved session carries a token the server has no entry for.
        if (onServer) server.server.tokens[token] = 1L
        // Consent is written directly, so no consent screen has to be tapped before content is
        // set.
        prefs.setPrivacyAgreed()
        prefs.saveSession(UserSession(userId = 1, mobile = "13800000000", accessToken = token))
    }


    @Test
    fun couponTabsFilterByStatusAndUseOpensGoods() {
        signIn()
        var used = false
        compose.activity.setContent { CouponListRoute(onBack = {}, onUseCoupon = { used = true }) }
        // Each tab tap waits for a coupon of that status and checks that a coupon of another
        // status has gone. The last tab tap returns to the first list, and then its first use
        // button is tapped.
        waitFor("黑曜会员 满100减20")
        assertTrue(shown("全场 9 折券") && shown("9折") && !shown("新人无门槛"))
        compose.onNodeWithText("已使用").performClick()
        waitFor("新人无门槛 5 元券")
        assertFalse(shown("全场 9 折券"))
        compose.onNodeWithText("已过期").performClick()
        // The expired tab shows the expiry date in its own wording.
        waitFor("已于 2024.01.01 过期")
        compose.onNodeWithText("未使用").performClick()
        waitFor("全场 9 折券")
        // onUseCoupon only sets a flag here; the check is that the first use button reaches it.
        compose.onAllNodes(hasText("去使用"))[0].performClick()
        assertTrue(used)
    }

    @Test
    fun walletShowsBalanceRecordsAndLinksToCoupons() {
        signIn()
        var toCoupons = false
        compose.activity.setContent { WalletRoute(onBack = {}, onNavigateCoupon = { toCoupons = true }) }
        // The balance agrees with the two records: 200.00 - 71.50 = 128.50. The coupon entry
        // reports 2 usable coupons.
        waitFor("128.50")
        assertTrue(shown("+200.00") && shown("-71.50") && shown("2 张可用"))
        compose.onNodeWithText("我的优惠券").performClick()
        assertTrue(toCoupons)
    }

    @Test
    fun walletWithoutValidTokenShowsRetry() {
        // The token is missing on the server, so the first load fails and shows retry. Adding the
        // token and tapping retry then loads the balance on the same route.
        signIn(onServer = false)
        compose.activity.setContent { WalletRoute(onBack = {}, onNavigateCoupon = {}) }
        waitFor("加载失败")
        server.server.tokens["token-1"] = 1L
        compose.onNodeWithText("重试").performClick()
        waitFor("128.50")
    }

    @Test
    fun historyListsOpensAndCleans() {
        signIn()
        var opened: Long? = null
        compose.activity.setContent { HistoryRoute(onBack = {}, onNavigateDetail = { opened = it }) }
        waitFor("降噪蓝牙耳机")
        compose.onNodeWithText("降噪蓝牙耳机").performClick()
        // Tapping a history entry passes that product's id, 107, to onNavigateDetail.
        assertEquals(107L, opened)
        compose.onNodeWithText("清空").performClick()
        waitFor("暂无浏览记录")
        // Clearing empties the server's history for member 1, not only the list on screen.
        assertTrue(server.server.historyStore.list(1).isEmpty())
    }

    @Test
    fun deleteAccountAfterConfirmClearsSession() {
        signIn()
        var deleted = false
        compose.activity.setContent { DeleteAccountRoute(onBack = {}, onDeleted = { deleted = true }) }
        // Cancel in the confirm dialog leaves member 1 on the server; only the confirm button
        // deletes.
        compose.onNodeWithText("申请注销").performClick()
        compose.onNodeWithText("取消").performClick()
        assertNotNull(server.server.accounts.members[1])
        compose.onNodeWithText("申请注销").performClick()
        compose.onNodeWithText("确认注销").performClick()
        // onDeleted sets a plain local, so the wait idles compose between checks.
        compose.waitUntil(5_000) { compose.waitForIdle(); deleted }
        assertNull(server.server.accounts.members[1])
        assertFalse(runBlocking { prefs.session.first().isLoggedIn })
    }

    @Test
    fun deleteAccountRefusedKeepsSessionAndStays() {
        // The token is unknown to the server, so confirming is refused: onDeleted never runs and
        // the local session stays logged in.
        signIn(onServer = false)
        var deleted = false
        compose.activity.setContent { DeleteAccountRoute(onBack = {}, onDeleted = { deleted = true }) }
        compose.onNodeWithText("申请注销").performClick()
        compose.onNodeWithText("确认注销").performClick()
        waitFor("登录已失效")
        assertFalse(deleted)
        assertTrue(runBlocking { prefs.session.first().isLoggedIn })
    }

    @Test
    fun chatMessageIsSentListedAndAnswered() {
        signIn()
        compose.activity.setContent { ChatRoute(onBack = {}) }
        waitFor("有什么可以帮您")
        compose.onNode(hasSetTextAction()).performTextInput("退货流程")
        compose.onNodeWithText("发送").performClick()
        waitFor("「退货流程」")
        // The chat store holds the user's message followed by one reply, marked fromUser true and
        // then false.
        assertEquals(listOf(true, false), server.server.chatStore.list(1).map { it.fromUser })
    }

    @Test
    fun mineTabShowsTheMembersNameOrderCountsCouponsAndBalance() {
        signIn()
        // Two orders of one line each (price 12800, quantity 1) give the count 2 the order entry
        // should show.
        repeat(2) { server.server.orderStore.createOrder(1L, listOf(OrderLine("山茶花保湿面霜", "", 12800, 1))) }
        val orders = mutableListOf<Int?>()
        compose.activity.setContent { MineRoute(onOpenLogin = {}, onOpenOrders = { orders += it }, onOpenRoute = {}, onOpenMemberCard = {}) }
        waitFor("体验用户")
        compose.waitUntil(5_000) { shown("2 张") && shown("128.50") }
        // Matches a node that holds both the status label and 2, which is the count merged into
        // that entry's semantics.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("待付款") and hasText("2")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("待付款") and hasClickAction()).performClick()
        // Tapping that entry opens the order list at status index 0.
        assertEquals(listOf<Int?>(0), orders)
    }

    @Test
    fun settingsKeepTheAdsSwitchAndLogOut() {
        signIn()
        var loggedOut = false
        compose.activity.setContent {
            SettingRoute(onBack = {}, onToAddress = {}, onOpenProtocol = {}, onDeleteAccount = {}, onLoggedOut = { loggedOut = true })
        }
        waitFor("13800000000")
        // Reads the stored setting first, so the test expects it to flip after one tap instead of
        // assuming it starts on or off.
        val adsOn = runBlocking { prefs.personalizedAdsEnabled.first() }
        compose.waitUntil(5_000) { compose.onAllNodes(if (adsOn) isOn() else isOff()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.waitUntil(5_000) { runBlocking { prefs.personalizedAdsEnabled.first() } != adsOn }
        compose.onNodeWithText("退出登录").performScrollTo().performClick()
        // Logout must both call onLoggedOut and clear the stored session; after that, the logout
        // button is no longer on screen.
        compose.waitUntil(5_000) { loggedOut && !runBlocking { prefs.session.first().isLoggedIn } }
        compose.waitUntil(5_000) { !shown("退出登录") }
    }

    @Test
    fun signInViewModelBuildsThroughHilt() {
        var built: SignInViewModel? = null
        // Checks only that Hilt can build SignInViewModel in this activity; nothing is drawn.
        compose.activity.setContent { built = hiltViewModel() }
        compose.waitForIdle()
        assertNotNull(built)
    }
}
