/*
 * Checks MainActivity's activation report against the mall server rule. Nothing is sent before
 * privacy consent, and one report per device id reaches the server. A restart does not send it
 * again. A report the server refuses leaves the reported flag unset, so the next activity start
 * sends it.
 */
package com.lornenor.app

import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivationTest {
    private val server = MallServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The server rule wraps the compose rule, so the server is up before the activity launches and
     * stays up until the activity is torn down.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val activations get() = server.server.accounts.activations

    private fun reported() = runBlocking { compose.activity.preferences.isActivationReported() }

    private fun setAndroidId(id: String?) =
        Settings.Secure.putString(compose.activity.contentResolver, Settings.Secure.ANDROID_ID, id)

    private fun agree() {
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("同意并继续")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("同意并继续").performClick()
    }

    @Test
    fun reportedOnceAfterConsent() {
        setAndroidId("android-1")
        compose.waitForIdle()
        // Gives the activity time to send a report before consent, so the empty check below can
        // catch one.
        Thread.sleep(300)
        assertTrue(activations.isEmpty())

        agree()
        compose.waitUntil(20_000) { reported() }
        assertEquals(1, activations["android-1"]?.count)

        // After recreation the flag is already set, so neither the new start nor a direct call
        // raises the count above 1.
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        runBlocking { compose.activity.activationReporter.reportIfNeeded() }
        assertEquals(1, activations["android-1"]?.count)
    }

    @Test
    fun rejectedReportIsRetriedOnTheNextStart() {
        // No device id (Robolectric's default): the server refuses the report.
        agree()
        val reporter = compose.activity.activationReporter
        // Runs the report on its own thread so that waitUntil keeps driving the main looper while
        // the report is in flight.
        val probe = thread { runBlocking { reporter.reportIfNeeded() } }
        compose.waitUntil(20_000) { !probe.isAlive }
        assertFalse(reported())
        assertTrue(activations.isEmpty())

        setAndroidId("android-2")
        compose.activityRule.scenario.recreate()
        compose.waitUntil(20_000) { reported() }
        assertEquals(1, activations["android-2"]?.count)
    }
}
