package com.lornenor.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class PrivacyConsentTest {
    private val server = MallServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private fun agreed() = runBlocking { compose.activity.preferences.privacyAgreed.first() }

    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun waitForText(text: String) = compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); shown(text) }

    @Test
    fun protocolOpensInPlaceAndAgreeingIsKept() {
        waitForText("欢迎使用")
        compose.onNodeWithText("《用户协议》").performClick()
        waitForText("欢迎您使用本商城")
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("欢迎使用")
        assertFalse(agreed())

        compose.onNodeWithText("同意并继续").performClick()
        compose.waitUntil(5_000) { agreed() }
        compose.waitUntil(5_000) { !shown("欢迎使用") }
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        assertFalse(shown("欢迎使用"))
    }

    @Test
    fun declineClosesTheApp() {
        waitForText("欢迎使用")
        compose.onNodeWithText("不同意").performClick()
        compose.waitForIdle()
        assertTrue(compose.activity.isFinishing)
        assertFalse(agreed())
    }
}
