/*
 * Drives the youxiang flow end to end inside MainActivity against the server from MallServerRule.
 * The flow's destinations are wired into a test NavHost that mirrors a nested "youxiang" graph.
 * startFlow must run first: it registers a token on the server, stores the privacy agreement and a
 * session, installs the NavHost and waits for the verify screen. Each step that takes a
 * YcFlowViewModel gets the one instance scoped to the graph entry, so values typed on one step are
 * still there on the next. Tests type into fields by position, tap by text, and check both the
 * screen and stored preferences.
 */
package com.lornenor.app

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lornenor.app.core.model.UserSession
import com.lornenor.app.feature.youxiang.YcAuthRoute
import com.lornenor.app.feature.youxiang.YcFlowViewModel
import com.lornenor.app.feature.youxiang.YcProfileRoute
import com.lornenor.app.feature.youxiang.YcResultRoute
import com.lornenor.app.feature.youxiang.YcReviewRoute
import com.lornenor.app.feature.youxiang.YcSubmitRoute
import com.lornenor.app.feature.youxiang.YcVerifyRoute
import com.lornenor.app.navigation.AppNavHostYcWebDestination
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The youxiang flow hosted like AppNavHost's nested graph (one YcFlowViewModel for the graph). */
@RunWith(RobolectricTestRunner::class)
class YouxiangFlowTest : ComposeWaits {
    private val server = MallServerRule()
    override val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The server is the outer rule, so it is running before the activity launches and is torn down
     * only after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)



    /**
     * The index counts editable nodes in semantics order, so 0, 1 and 2 are the first, second and
     * third fields of whichever step is shown.
     */
    private fun type(index: Int, text: String) = compose.onAllNodes(hasSetTextAction())[index].performTextInput(text)

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Keys the view model to the back-stack entry of the "youxiang" graph rather than to the
     * destination, so all steps share one instance; remember(entry) looks that entry up once per
     * destination.
     */
    @Composable
    private fun flowVm(nav: NavHostController, entry: NavBackStackEntry): YcFlowViewModel =
        hiltViewModel(remember(entry) { nav.getBackStackEntry("youxiang") })

    private fun startFlow() {
        // The server must know this token for user 7 before any screen calls it, and the session
        // must be saved before setContent so the first request is already signed in.
        server.server.tokens["yc-token"] = 7L
        val prefs = compose.activity.preferences
        runBlocking {
            prefs.setPrivacyAgreed()
            prefs.saveSession(UserSession(userId = 7L, accessToken = "yc-token"))
        }
        compose.activity.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "home") {
                composable("home") { Text("首页入口") }
                // Home stays beneath the graph, so popping "youxiang" inclusively from review or
                // result lands back on home.
                navigation(startDestination = "yc/verify", route = "youxiang") {
                    composable("yc/verify") {
                        YcVerifyRoute(flowVm(nav, it), { nav.popBackStack() }, { nav.navigate("yc/profile") }, { nav.navigate("yc/review") })
                    }
                    composable("yc/review") { YcReviewRoute({}, { nav.popBackStack("youxiang", inclusive = true) }) }
                    composable("yc/profile") { YcProfileRoute(flowVm(nav, it), { nav.popBackStack() }, { nav.navigate("yc/submit") }) }
                    composable("yc/submit") {
                        YcSubmitRoute(flowVm(nav, it), { nav.navigate("yc/auth") }, { nav.navigate("yc/review") }, { nav.popBackStack() })
                    }
                    composable("yc/auth") {
                        // Removing yc/verify and everything above it means back from the result
                        // page leaves the flow instead of returning to the filled-in forms.
                        YcAuthRoute(flowVm(nav, it), { nav.popBackStack() }) { nav.navigate("yc/result") { popUpTo("yc/verify") { inclusive = true } } }
                    }
                    composable("yc/result") {
                        // Title and URL are encoded because the URL carries its own query, which
                        // would otherwise be split into this route's arguments.
                        YcResultRoute(flowVm(nav, it), { nav.popBackStack("youxiang", inclusive = true) }) { name, url ->
                            nav.navigate("yc/web?title=${Uri.encode(name)}&url=${Uri.encode(url)}")
                        }
                    }
                    composable(
                        "yc/web?title={title}&url={url}",
                        arguments = listOf(
                            navArgument("title") { type = NavType.StringType; nullable = true },
                            navArgument("url") { type = NavType.StringType; nullable = true },
                        ),
                    ) { with(AppNavHostYcWebDestination(nav)) { Content(it) } }
                }
            }
            // The graph is entered after the first composition, which is what puts home beneath it
            // on the back stack.
            LaunchedEffect(Unit) { nav.navigate("youxiang") }
        }
        waitFor("身份核验")
    }

    @Test
    fun verifyProfileSubmitAuthResultWeb() {
        startFlow()
        type(0, "张三"); type(1, "11010119900307123X"); type(2, "13800138000")
        tap("下一步")
        waitFor("完善资料")
        type(0, "深圳"); type(1, "工程师"); type(2, "12000")
        tap("下一步")
        waitFor("确认提交")
        // The review keeps the first six and last four characters of the ID number and masks the
        // eight in between.
        assertTrue(shown("110101********123X"))
        tap("提交")
        waitFor("信息授权")
        // Submitting alone already sets the stored match flag, before any authorisation.
        assertTrue(runBlocking { compose.activity.preferences.youxiangMatched.first() })
        tap("同意授权并查看结果")
        // Tapping agree without ticking the consent box only shows a prompt; the second tap, after
        // ticking, goes through.
        waitFor("请先阅读并同意")
        tap("我已阅读并同意《信息授权书》")
        tap("同意授权并查看结果")
        waitFor("为您匹配到 2 个优享项目")
        assertTrue(shown("安居信用贷"))
        assertFalse(shown("青年创业贷")) // 36 岁，超过 30 岁上限
        tap("新市民优享卡")
        // The WebView is a classic View with no semantics node, so the test polls the view tree
        // until it is attached.
        compose.waitUntil(5_000) { webView() != null }
        assertTrue(shown("新市民优享卡"))
        assertEquals("https://yc.example.com/card/xinshimin?from=app&ref=mall%2Bcard", shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun emptyFieldIsRefused() {
        startFlow()
        // The name is left empty first and the ID number is only ten characters, so each tap trips
        // a different check while the flow stays on the verify step.
        type(1, "1101011990"); type(2, "13800138000")
        tap("下一步")
        waitFor("请输入姓名")
        type(0, "张三")
        tap("下一步")
        waitFor("身份证号格式不正确")
        assertTrue(shown("身份核验"))
        assertFalse(shown("完善资料"))
    }

    /**
     * Depth-first search from the window's decor view that returns the first WebView found, or
     * null when none is attached.
     */
    private fun webView(): WebView? {
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(compose.activity.window.decorView)
    }
}
