package com.lornenor.app

import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.lornenor.app.core.model.AdPolicyConfig
import com.lornenor.app.pangle.AdKind
import com.lornenor.app.pangle.PangleAdRuntime
import com.lornenor.app.pangle.PangleBanner
import com.lornenor.app.pangle.rememberPangleHomeAdSession
import kotlinx.coroutines.runBlocking
import mallserver.adEvents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ads in MainActivity against the mall-server stand-in and the ad SDK stand-in (no fill). */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val server = MallServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /** Runs the main looper between checks (network answers and SDK callbacks arrive on it). */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    private fun agreeAndWaitForPolicy() {
        runBlocking { compose.activity.preferences.setPrivacyAgreed() }
        waitFor { PangleAdRuntime.config.value.minRequestIntervalSeconds == 45 }
    }

    @Test
    fun feedSlotFailsToFillHidesAndItsEventsGoOutInOneBatchBeforeSessionChange() {
        agreeAndWaitForPolicy()
        var closed = false
        // A slot of its own: the request policy is one per process, so other tests' home feeds
        // may have throttled slot 0.
        compose.activity.setContent {
            rememberPangleHomeAdSession().NativeFeedAd(99, false, Modifier) { closed = true }
        }
        waitFor { closed }
        assertTrue(server.server.adEvents.isEmpty())

        // Each failure hides the slot, so the retry may still be running here; the flush is repeated
        // until it has sent both attempts (a flush that runs out of time keeps its batch id). The
        // home tab behind may have tried its banner first.
        val feed = { server.server.adEvents.filter { it.adType == "FEED" } }
        waitFor { runBlocking { compose.activity.ads.reporter.onBeforeSessionChange() }; feed().size >= 4 }
        val events = feed()
        // At least one quick retry (seed policy), each a request and its failure, sent in batches.
        assertTrue(events.map { it.name }.chunked(2).all { it == listOf("REQUEST", "LOAD_FAIL") })
        assertTrue(server.server.adEvents.groupBy { it.batchId }.values.all { it.size >= 2 })
        assertEquals("20001", events[1].event["errorCode"]!!.toString().trim('"'))
    }

    @Test
    fun bannerSlotHidesOnNoFill() {
        agreeAndWaitForPolicy()
        var height = -1f
        compose.activity.setContent {
            PangleBanner(rememberPangleHomeAdSession(), "banner-test", true, { height = it }, true)
        }
        waitFor { height == 0f }
    }

    @Test
    fun policyFromServerIsAppliedAndItsIntervalThrottlesTheNextRequest() {
        agreeAndWaitForPolicy()
        val applied = PangleAdRuntime.config.value
        assertEquals(AdPolicyConfig(45, 90, 120, 60, 120, 300, 1, 600, 8, 3, 60, 1, 500, 1000), applied)
        val policy = PangleAdRuntime.policy(compose.activity)
        policy.cancelled(assertNotNullAttempt(policy.acquire(AdKind.BANNER, "interval-test")))
        assertNull(policy.acquire(AdKind.BANNER, "interval-test"))
        assertTrue(policy.remainingDelay(AdKind.BANNER, "interval-test") in 44_000L..45_000L)
    }

    private fun <T> assertNotNullAttempt(value: T?): T = value.also { assertNotNull(it) }!!
}
