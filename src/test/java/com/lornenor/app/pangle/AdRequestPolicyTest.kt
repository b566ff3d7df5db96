/*
 * Tests AdRequestPolicy against a map-backed store, a clock the tests move by hand in milliseconds
 * and a fixed config, reading remainingDelay and acquire results after each step.
 */
package com.lornenor.app.pangle

import com.lornenor.app.core.model.AdPolicyConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class AdRequestPolicyTest {
    private var now = 1_000_000L
    private val states = mutableMapOf<String, AdRequestPolicy.State>()
    private val config = AdPolicyConfig(minRequestIntervalSeconds = 10, retryFirstSeconds = 60, retrySecondSeconds = 120, retryMaxSeconds = 300, splashCooldownSeconds = 30)
    private val policy = AdRequestPolicy(
        object : AdRequestPolicy.Store {
            // A key never written reads as a default State, so it starts with no wait.
            override fun read(key: String) = states[key] ?: AdRequestPolicy.State()
            override fun write(key: String, state: AdRequestPolicy.State) { states[key] = state }
        },
        now = { now },
        config = { config },
    )

    @Test
    fun onePendingAttemptPerKeyThenTheIntervalAfterAnImpression() {
        val attempt = assertNotNull(policy.acquire(AdKind.BANNER, "b"))
        // While an attempt for kind and key is pending, a second acquire gives null, but slot 1
        // counts as a separate attempt.
        assertNull(policy.acquire(AdKind.BANNER, "b"))
        assertNotNull(policy.acquire(AdKind.BANNER, "b", slot = 1))
        now += 2_000
        policy.shown(attempt)
        // The 10 s interval runs from the show time, so the attempt is still refused at 9_999 ms
        // and allowed at 10_000 ms.
        assertEquals(10_000L, policy.remainingDelay(AdKind.BANNER, "b"))
        now += 9_999
        assertNull(policy.acquire(AdKind.BANNER, "b"))
        now += 1
        assertNotNull(policy.acquire(AdKind.BANNER, "b"))
    }

    @Test
    fun failuresBackOffInThreeLevelsAndSoftFailOrSplashDoNot() {
        listOf(60_000L, 120_000L, 300_000L, 300_000L).forEach { expected ->
            policy.failed(policy.acquire(AdKind.FEED, "f")!!)
            assertEquals(expected, policy.remainingDelay(AdKind.FEED, "f"))
            now += expected
        }
        policy.softFail(policy.acquire(AdKind.FEED, "f")!!)
        assertEquals(0L, policy.remainingDelay(AdKind.FEED, "f"))

        // A failed splash attempt waits the 30 s splash cooldown and does not back off.
        policy.failed(policy.acquire(AdKind.SPLASH, "s")!!)
        assertEquals(30_000L, policy.remainingDelay(AdKind.SPLASH, "s"))
    }

    @Test
    fun aWaitBeyondOneHourIsReplacedByAFreshCooldown() {
        states["BANNER:b"] = AdRequestPolicy.State(nextRequestAt = now + 5 * 3_600_000L, failures = 2, lastRequestAt = now)
        assertNull(policy.acquire(AdKind.BANNER, "b"))
        // The five-hour wait becomes the 300 s maximum from now. The failure count is kept and
        // lastRequestAt goes back to its default.
        assertEquals(AdRequestPolicy.State(nextRequestAt = now + 300_000L, failures = 2), states["BANNER:b"])
    }

    /**
     * Shadows JUnit's assertNotNull so that it returns the value as non-null.
     */
    private fun <T> assertNotNull(value: T?): T = value.also { org.junit.Assert.assertNotNull(it) }!!
}
