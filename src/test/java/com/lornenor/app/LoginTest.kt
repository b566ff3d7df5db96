/*
 * Robolectric tests of LoginRoute in MainActivity against the in-process mall server. They cover
 * password login for the seeded user, SMS-code login that creates a member, and input that is
 * refused. Each test calls openLogin(), types into text fields by index (0 for the mobile, 1 for
 * the password or code) and taps buttons by their text. LoginRoute's callbacks write exit and
 * protocol, and waitForExit polls exit while idling. Results are checked in the stored session and
 * in the server's tokens and accounts.
 */
package com.lornenor.app

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.lornenor.app.core.model.ProtocolType
import com.lornenor.app.core.model.UserSession
import com.lornenor.app.feature.login.LoginRoute
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import mallserver.SmsCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest : ComposeWaits {
    private val server = MallServerRule()
    override val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Ten seconds per wait here instead of the 15-second default.
     */
    override val waitMs = 10_000L

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * A getter, so it always reads the server started for the current test.
     */
    private val accounts get() = server.server.accounts
    /**
     * Written by LoginRoute's exit callbacks; null means the screen has not asked to leave.
     */
    private var exit: String? = null
    private var protocol: ProtocolType? = null

    /** Agrees to the consent, then shows LoginRoute in MainActivity. */
    private fun openLogin() {
        waitFor("同意并继续")
        compose.onNodeWithText("同意并继续").performClick()
        // Waits until consent is stored before the content is replaced with LoginRoute.
        compose.waitUntil(5_000) { runBlocking { compose.activity.preferences.privacyAgreed.first() } }
        compose.activity.runOnUiThread {
            compose.activity.setContent {
                LoginRoute(onBackWithTab = { exit = "backWithTab" }, onBack = { exit = "back" }, onNavigateProtocol = { protocol = it })
            }
        }
        // The login button appearing shows that LoginRoute has composed.
        waitFor("立即登录")
    }

    /**
     * Blocks on the first value of the stored session flow, which is the session saved at the
     * moment of the call.
     */
    private fun session(): UserSession = runBlocking { compose.activity.preferences.session.first() }


    /**
     * Takes the node at index field among all nodes that accept text input, counted in semantics
     * order. Clearing it first means the new text replaces earlier input instead of being appended
     * to it.
     */
    private fun type(field: Int, text: String) = compose.onAllNodes(hasSetTextAction())[field].run {
        performTextClearance()
        performTextInput(text)
    }

    /**
     * Scrolls the node into view before clicking, so buttons below the visible area can still be
     * tapped.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** The screen's exits are plain fields: idle the main looper while waiting for one. */
    private fun waitForExit(expected: String) = compose.waitUntil(10_000) { compose.waitForIdle(); exit == expected }

    @Test
    fun seededUserLogsInWithPassword() {
        openLogin()
        type(0, "13800000000")
        type(1, "123456")
        tap("立即登录")
        waitForExit("back")
        val session = session()
        assertEquals(1L, session.userId)
        assertEquals("13800000000", session.mobile)
        // The locally saved access token must map to user 1 in the server's token table.
        assertEquals(1L, server.server.tokens[session.accessToken!!])
    }

    @Test
    fun newUserLogsInWithSmsCode() {
        openLogin()
        tap("验证码登录")
        type(0, "13912345678")
        tap("获取验证码")
        waitFor("s后重发")
        // The resend countdown showing means the request has finished, so the server's code for
        // this mobile can be read.
        val code = accounts.smsCodes["13912345678"]!!.code
        type(1, code)
        tap("立即登录")
        waitForExit("back")
        val member = accounts.byMobile("13912345678")
        assertNotNull(member)
        assertEquals(member!!.id, server.server.tokens[session().accessToken!!])
        // A successful login removes the used code from smsCodes.
        assertNull(accounts.smsCodes["13912345678"])
    }

    @Test
    fun badInputIsRefused() {
        openLogin()
        // Four faults are tried in order: an empty form, a seven-digit mobile, a missing password
        // and a wrong password. Each must show its own message.
        tap("立即登录")
        waitFor("请输入手机号")
        type(0, "1380000")
        tap("立即登录")
        waitFor("请输入正确的手机号")
        type(0, "13800000000")
        tap("立即登录")
        waitFor("请输入密码")
        type(1, "654321")
        tap("立即登录")
        waitFor("手机号或密码错误")

        tap("验证码登录")
        tap("获取验证码")
        waitFor("s后重发")
        // The typed code always differs from the real one: 000000, unless that is the code sent,
        // in which case 111111.
        type(1, "000000".takeIf { it != accounts.smsCodes["13800000000"]!!.code } ?: "111111")
        tap("立即登录")
        waitFor("验证码错误")
        val sent = accounts.smsCodes["13800000000"]!!
        // Replaces the stored entry with the same code and a time one millisecond before now;
        // after that, typing the correct code must still be refused.
        accounts.smsCodes["13800000000"] = SmsCode(sent.code, System.currentTimeMillis() - 1)
        type(1, sent.code)
        tap("立即登录")
        waitFor("验证码已过期")
        assertFalse(session().isLoggedIn)
        // None of the failed attempts saved a session or called either exit.
        assertEquals(null, exit)

        // The agreement link reports USER_AGREEMENT through onNavigateProtocol. The back button
        // then leaves through onBackWithTab, not onBack.
        tap("《用户协议》")
        compose.waitForIdle()
        assertEquals(ProtocolType.USER_AGREEMENT, protocol)
        compose.onNodeWithContentDescription("返回").performClick()
        waitForExit("backWithTab")
    }
}
