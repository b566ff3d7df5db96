/*
 * Robolectric tests of the consent screen MainActivity shows at launch, with privacyAgreed in
 * preferences as the stored result. One test opens the agreement and comes back, then agrees and
 * checks the screen stays gone after the activity is recreated. The other declines and checks that
 * the activity finishes with nothing stored.
 */
package com.lornenor.app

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

@RunWith(RobolectricTestRunner::class)
class PrivacyConsentTest : ComposeWaits {
    private val server = MallServerRule()
    override val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * Blocks on the first value of the stored flag.
     */
    private fun agreed() = runBlocking { compose.activity.preferences.privacyAgreed.first() }



    @Test
    fun protocolOpensInPlaceAndAgreeingIsKept() {
        waitFor("欢迎使用")
        compose.onNodeWithText("《用户协议》").performClick()
        waitFor("欢迎您使用本商城")
        // Coming back from the agreement leaves the consent screen in place and stores nothing.
        compose.onNodeWithContentDescription("返回").performClick()
        waitFor("欢迎使用")
        assertFalse(agreed())

        compose.onNodeWithText("同意并继续").performClick()
        compose.waitUntil(5_000) { agreed() }
        compose.waitUntil(5_000) { !shown("欢迎使用") }
        // The recreated activity reads the stored agreement, so the consent screen must not
        // return.
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        assertFalse(shown("欢迎使用"))
    }

    @Test
    fun declineClosesTheApp() {
        waitFor("欢迎使用")
        compose.onNodeWithText("不同意").performClick()
        compose.waitForIdle()
        // Declining finishes the activity and does not store consent.
        assertTrue(compose.activity.isFinishing)
        assertFalse(agreed())
    }
}
