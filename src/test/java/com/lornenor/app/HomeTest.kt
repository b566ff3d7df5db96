/*
 * Robolectric tests of the home tab, the member card and the member reward screens, each run in
 * MainActivity against the in-process mall server. agree() passes the consent screen before every
 * test, and each test then replaces the activity content with one Route. Tests drive the screen by
 * its text and check results in view-model state, in stored preferences and in the server's
 * stores. A test signs in by adding a token to the server's token map and saving the matching
 * session, because the app and the test share that server. Every wait idles the main looper, so
 * view-model work posted there completes.
 */
package com.lornenor.app

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.hilt.navigation.compose.hiltViewModel
import com.lornenor.app.core.model.UserSession
import com.lornenor.app.feature.home.FeedAdLayout
import com.lornenor.app.feature.home.HomeChannel
import com.lornenor.app.feature.home.HomeRoute
import com.lornenor.app.feature.home.HomeViewModel
import com.lornenor.app.feature.home.MemberCardBannerItem
import com.lornenor.app.feature.member.MemberCardRoute
import com.lornenor.app.feature.member.MemberCardViewModel
import com.lornenor.app.feature.member.MemberRewardRoute
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import mallserver.couponStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest : ComposeWaits {
    /**
     * The RuleChain below starts the server before the compose rule launches MainActivity and
     * stops it after, so the base url property is already set when the app starts.
     */
    private val server = MallServerRule()
    override val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Overrides the 15-second default from ComposeWaits, so each until or waitFor here fails after
     * five seconds.
     */
    override val waitMs = 5_000L

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * A getter on the running activity, so it can be read only after the compose rule has launched
     * MainActivity.
     */
    private val prefs get() = compose.activity.preferences

    /**
     * Runs before every test: taps the consent button and blocks until privacyAgreed reads true,
     * so each test starts with consent stored.
     */
    @Before
    fun agree() {
        until { shown("同意并继续") }
        compose.onNodeWithText("同意并继续").performClick()
        until { runBlocking { prefs.privacyAgreed.first() } }
    }

    /**
     * Sets both halves of a sign-in: the server maps home-token to user 1, and preferences hold a
     * session carrying that token.
     */
    private fun logIn() {
        server.server.tokens["home-token"] = 1L
        runBlocking { prefs.saveSession(UserSession(userId = 1, accessToken = "home-token")) }
    }

    @Test
    fun homeShowsBannersPromptOnceChannelsAndPagesTheFeed() {
        // Assigned inside the composable on its first composition, so the test can read uiState
        // afterwards.
        lateinit var vm: HomeViewModel
        val routes = mutableListOf<String>()
        var opened: Long? = null
        // Kept as a value so the end of the test can show the home again with the same callbacks
        // and the same stored preferences.
        val home = @androidx.compose.runtime.Composable {
            vm = hiltViewModel()
            HomeRoute(
                layout = FeedAdLayout(),
                channels = listOf(HomeChannel(1935234018238865409, "食品酒饮")),
                onOpenProduct = { opened = it },
                onOpenSearch = {},
                onNavigateRoute = { routes += it },
                onOpenMemberCard = {},
                nativeFeedAdSlot = { _, _, _, _ -> },
                drawFeedAdSlot = { _, _, _, _ -> },
                viewModel = vm,
            )
        }
        compose.activity.setContent { home() }
        // The member prompt comes first, once.
        waitFor("黑曜会员礼遇资格")
        // Closing the prompt must store memberPromptShown; the until waits for both the stored
        // flag and the prompt leaving the screen.
        compose.onNodeWithContentDescription("关闭").performClick()
        until { runBlocking { prefs.memberPromptShown.first() } && !shown("黑曜会员礼遇资格") }

        waitFor("花城风物")
        waitFor("冬日香氛季")
        val banners = vm.uiState.value.banners
        // The card banner, id -1, is inserted second among the server banners 1, 2 and 3, and it
        // is the MemberCardBannerItem object itself, checked by identity.
        assertEquals(listOf(1L, -1L, 2L, 3L), banners.map { it.id })
        assertTrue(banners[1] === MemberCardBannerItem)
        // The banner's /pages link reaches onNavigateRoute unchanged, and it is the only route
        // reported so far.
        compose.onNodeWithText("冬日香氛季").performClick()
        assertEquals(listOf("/pages/goods/list?categoryId=1942431078912389122"), routes)

        // Recommend feed: editor picks carry the badge, and the feed pages to its end.
        waitFor("玫瑰精华修护液")
        assertTrue(shown("编辑主推"))
        // Before any scrolling, the first page of the recommend feed holds ten items.
        assertEquals(10, vm.uiState.value.recommend.size)
        // Picks the grid by two properties: it can scroll to an index, and it has a vertical
        // scroll range, which horizontal rows lack.
        val grid = compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        // Each poll scrolls past the end, for example to index 14 when ten items are loaded, so
        // the next page is requested. Polls skip the scroll while a page is loading, and the loop
        // ends once no page is left and none is loading.
        until {
            val state = vm.uiState.value
            // Four header rows come before the products, so this reaches the last rows.
            if (!state.loadingMore) grid.performScrollToIndex(state.recommend.size + 4)
            !state.recommendHasMore && !state.loadingMore
        }
        // Exactly 24 distinct ids means no page was appended twice; products also ends at 24.
        assertEquals(24, vm.uiState.value.recommend.map { it.id }.distinct().size)
        assertEquals(24, vm.uiState.value.products.size)

        // A channel shows its category's products; a tap opens the product.
        grid.performScrollToIndex(0)
        waitFor("食品酒饮")
        compose.onNodeWithText("食品酒饮").performClick()
        // The wait ends only when the channel list equals these two names, in this order.
        until { vm.uiState.value.channelProducts.map { it.name } == listOf("桂花茶点礼盒", "凤凰单丛茶") }
        waitFor("凤凰单丛茶")
        compose.onNodeWithText("凤凰单丛茶").performClick()
        // The tap passes the product id to onOpenProduct; the product tapped is expected to have
        // id 116.
        assertEquals(116L, opened)

        // Shown once: a fresh home does not prompt again.
        compose.activity.setContent { home() }
        // memberPromptShown is already stored, so the home shown again reaches its banners without
        // the prompt.
        waitFor("冬日香氛季")
        assertFalse(shown("黑曜会员礼遇资格"))
    }

    @Test
    fun memberCardClaimsItsCouponsOnce() {
        // Signs in first, so the card loads as user 1 and can be activated.
        logIn()
        val store = server.server.couponStore
        // Records how many coupons user 1 holds before the card opens; every later check calls
        // list with the same arguments.
        val before = store.list(1, null).size
        lateinit var vm: MemberCardViewModel
        compose.activity.setContent { vm = hiltViewModel(); MemberCardRoute(onBack = {}, onOpenLogin = {}, onNavigateRoute = {}, viewModel = vm) }
        waitFor("已开通")
        waitFor("新人无门槛 5 元券")
        assertTrue(shown("全馆免邮"))
        // Activation adds exactly two coupons for user 1 and stores memberCardActivated.
        assertEquals(before + 2, store.list(1, null).size)
        assertTrue(runBlocking { prefs.memberCardActivated.first() })

        // Opening it again hands back the same coupons and adds none.
        compose.runOnUiThread { vm.load() }
        until { !vm.uiState.value.loading }
        assertEquals(2, vm.uiState.value.coupons.size)
        assertEquals(before + 2, store.list(1, null).size)
    }

    @Test
    fun guestLogsInFromTheCardAndRewardWithoutFillGrantsNothing() {
        var login = 0
        // login counts how many taps reach onOpenLogin.
        compose.activity.setContent { MemberCardRoute(onBack = {}, onOpenLogin = { login++ }, onNavigateRoute = {}) }
        waitFor("登录后即可开通")
        compose.onNodeWithText("去登录").performClick()
        assertEquals(1, login)
        // Opening the card as a guest does not mark it as activated.
        assertFalse(runBlocking { prefs.memberCardActivated.first() })
        // Back from the login, the card opens.
        logIn()
        // Without setting new content, the card already on screen reaches its opened state once a
        // session is saved.
        waitFor("已开通")

        // The reward screen has no video to play, so tapping the claim button must show its
        // no-video text and no reward.
        compose.activity.setContent { MemberRewardRoute(onBack = {}) }
        waitFor("观看视频领取")
        compose.onNodeWithText("观看视频领取").performClick()
        waitFor("暂无可播放的视频")
        assertFalse(shown("奖励已到账"))
    }
}
