/*
 * Decides when an ad may be requested for each key built from kind, code id and slot. acquire
 * checks the stored State against the cooldowns, then reserves an Attempt and stamps the request
 * time. Each Attempt must then be closed by one of shown, failed, softFail or cancelled, and a
 * close only takes effect while that Attempt is still the one pending for its key. The clock and
 * config are read afresh on every call. Every Store access happens under this object's monitor, so
 * the pending map and the stored state change together.
 */
package com.lornenor.app.pangle

import com.lornenor.app.core.model.AdPolicyConfig

/** Throttles ad requests per kind, code id and slot, with backoff after failures. */
class AdRequestPolicy(
    private val store: Store,
    private val now: () -> Long,
    private val config: () -> AdPolicyConfig = { AdPolicyConfig() },
) {
    // A zero in any timestamp means unset, and eligibleAt ignores it.
    data class State(
        val nextRequestAt: Long = 0L,
        val failures: Int = 0,
        val lastRequestAt: Long = 0L,
        val lastImpressionAt: Long = 0L,
        val lastFailureAt: Long = 0L,
    )

    interface Store {
        // Called while the policy's monitor is held.
        fun read(key: String): State

        // Called while the policy's monitor is held.
        fun write(key: String, state: State)
    }

    /** A reserved request. It suppresses duplicates for its key until [shown], [failed], [softFail] or [cancelled]. */
    class Attempt(val key: String, val id: Long, internal val kind: AdKind)

    private var sequence = 0L
    // Holds at most one reserved Attempt per key.
    private val pending = mutableMapOf<String, Attempt>()

    /** Time left until the key becomes eligible, capped at [MAX_ALLOWED_WAIT_MS]; 0 when nothing blocks it. */
    @Synchronized
    fun remainingDelay(kind: AdKind, codeId: String, slot: Int = 0): Long =
        eligibleAt(kind, store.read(key(kind, codeId, slot)), config())
            ?.let { (it - now()).coerceIn(0, MAX_ALLOWED_WAIT_MS) }
            ?: 0L

    // Splash ads use their own cooldown in place of the general request interval.
    private fun intervalMs(kind: AdKind, settings: AdPolicyConfig): Long =
        if (kind == AdKind.SPLASH) settings.splashCooldownMs else settings.minRequestIntervalMs

    // Latest of the scheduled time, the interval after the last request or impression,
    // and the failure backoff (not for splash); null when none of them is set.
    private fun eligibleAt(kind: AdKind, state: State, settings: AdPolicyConfig): Long? {
        val interval = intervalMs(kind, settings)
        // The latest candidate wins. For example, lastRequestAt 1_000 with a 5_000 interval gives
        // 6_000, which beats a nextRequestAt of 4_000.
        return listOfNotNull(
            state.nextRequestAt.takeIf { it != 0L },
            state.lastRequestAt.takeIf { it != 0L }?.plus(interval),
            state.lastImpressionAt.takeIf { it != 0L }?.plus(interval),
            if (kind != AdKind.SPLASH) {
                // Backoff applies only when both a failure time and a non-zero failure count are
                // stored.
                state.lastFailureAt
                    .takeIf { it != 0L && state.failures != 0 }
                    ?.plus(settings.backoffMs(state.failures))
            } else {
                null
            },
        ).maxOrNull()
    }

    @Synchronized
    fun acquire(kind: AdKind, codeId: String, slot: Int = 0): Attempt? {
        val stateKey = key(kind, codeId, slot)
        // Any outstanding reservation blocks the key, even when its cooldown has already passed.
        if (stateKey in pending) return null

        val state = store.read(stateKey)
        val currentTime = now()
        val settings = config()
        // With no timestamps set, the key is ready at once.
        val readyAt = eligibleAt(kind, state, settings) ?: currentTime
        // A wait beyond the cap is replaced by a fresh cooldown.
        if (readyAt - currentTime > MAX_ALLOWED_WAIT_MS) {
            // A fresh State drops the request, impression and failure times and keeps only the
            // failure count. No Attempt is reserved.
            val wait = if (kind == AdKind.SPLASH) settings.splashCooldownMs else settings.backoffMs(3)
            store.write(stateKey, State(nextRequestAt = currentTime + wait, failures = state.failures))
            return null
        }
        if (currentTime < readyAt) return null

        // Attempt uses identity equality, so a stale Attempt for the same key never matches a
        // newer one.
        val attempt = Attempt(stateKey, ++sequence, kind)
        pending[stateKey] = attempt
        // Setting nextRequestAt here makes the next acquire wait a full interval, even if no
        // outcome is ever reported.
        store.write(stateKey, state.copy(nextRequestAt = currentTime + intervalMs(kind, settings), lastRequestAt = currentTime))
        return attempt
    }

    @Synchronized
    fun shown(attempt: Attempt): Boolean =
        finish(attempt) { old ->
            val ts = now()
            // A successful impression clears the failure history and restarts the interval from
            // the impression time.
            old.copy(
                nextRequestAt = ts + intervalMs(attempt.kind, config()),
                failures = 0,
                lastImpressionAt = ts,
                lastFailureAt = 0L,
            )
        }

    @Synchronized
    fun failed(attempt: Attempt): Boolean =
        finish(attempt) { old ->
            // Splash keeps the cooldown set on acquire but accumulates no failure backoff.
            if (attempt.kind == AdKind.SPLASH) {
                old.copy(failures = 0, lastFailureAt = 0L)
            } else {
                // The count is capped at 3, so the backoff stops growing at backoffMs(3), the same
                // wait that acquire uses for non-splash keys.
                val failures = minOf(old.failures + 1, 3)
                val ts = now()
                old.copy(
                    nextRequestAt = ts + config().backoffMs(failures),
                    failures = failures,
                    lastFailureAt = ts,
                )
            }
        }

    /**
     * Releases the attempt and clears its request cooldown without counting a failure.
     */
    @Synchronized
    fun softFail(attempt: Attempt): Boolean =
        finish(attempt) { old -> old.copy(nextRequestAt = 0L, lastRequestAt = 0L) }

    /**
     * Releases an unused attempt without changing the stored state.
     */
    @Synchronized
    fun cancelled(attempt: Attempt): Boolean {
        if (pending[attempt.key] != attempt) return false
        pending.remove(attempt.key)
        return true
    }

    private fun finish(attempt: Attempt, update: (State) -> State): Boolean {
        if (pending[attempt.key] != attempt) return false
        // This is a read-modify-write done under the caller's monitor, so updates for one key
        // cannot interleave.
        pending.remove(attempt.key); store.write(attempt.key, update(store.read(attempt.key))); return true
    }
    // For example, SPLASH with code id abc gives SPLASH:abc at slot 0 and SPLASH:abc#2 at slot 2.
    private fun key(kind: AdKind, codeId: String, slot: Int): String =
        if (slot == 0) "${kind.name}:$codeId" else "${kind.name}:$codeId#$slot"

    private companion object {
        /**
         * One hour, which is 3_600_000 ms.
         */
        const val MAX_ALLOWED_WAIT_MS = 60 * 60 * 1_000L
    }
}
