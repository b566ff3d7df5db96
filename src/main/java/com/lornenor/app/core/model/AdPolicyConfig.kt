/*
 * Holds ad timing, retry and feed slot settings, rejects any out-of-range or misordered value with
 * IllegalArgumentException at construction, and converts second-based values to milliseconds for
 * callers.
 */
package com.lornenor.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AdPolicyConfig(
    val minRequestIntervalSeconds: Int = 10,
    val bannerRefreshSeconds: Int = 60,
    val unusedRetentionSeconds: Int = 120,
    val retryFirstSeconds: Int = 60,
    val retrySecondSeconds: Int = 120,
    val retryMaxSeconds: Int = 300,
    val feedPrefetchScreens: Int = 1,
    val configRefreshSeconds: Int = 300,
    val feedAdIntervalProducts: Int = 10,
    val feedAdMaxSlots: Int = 3,
    // Cooldown antes de permitir reintento splash.
    val splashCooldownSeconds: Int = 60,
    // Reintentos rápidos (número y esperas acotados).
    val quickRetryMaxCount: Int = 2,
    val quickRetryFirstMs: Int = 1500,
    val quickRetrySecondMs: Int = 3000,
) {
    /**
     * Besides the ranges, the ordering checks guarantee minRequestInterval <= retryFirst <=
     * retrySecond <= retryMax and bannerRefresh >= minRequestInterval, so backoffMs never shrinks
     * as failures grow.
     */
    init {
        require(minRequestIntervalSeconds in 0..3600)
        require(bannerRefreshSeconds in 30..3600)
        require(unusedRetentionSeconds in 15..300)
        require(configRefreshSeconds in 30..3600)
        require(retryFirstSeconds in 10..3600)
        require(retrySecondSeconds in 10..3600)
        require(retryMaxSeconds in 10..3600)
        require(feedPrefetchScreens in 0..2)
        require(feedAdIntervalProducts in 4..50)
        require(feedAdMaxSlots in 1..10)
        require(splashCooldownSeconds in 0..3600)
        require(quickRetryMaxCount in 0..5)
        require(quickRetryFirstMs in 500..10000)
        require(quickRetrySecondMs in 500..15000)
        require(bannerRefreshSeconds >= minRequestIntervalSeconds)
        require(retryFirstSeconds >= minRequestIntervalSeconds)
        require(retrySecondSeconds >= retryFirstSeconds)
        require(retryMaxSeconds >= retrySecondSeconds)
        require(quickRetrySecondMs >= quickRetryFirstMs)
    }

    /**
     * The 1000L literal makes the product a Long, and the 3600 cap limits every result to at most
     * 3,600,000.
     */
    val minRequestIntervalMs: Long get() = minRequestIntervalSeconds * 1000L
    val bannerRefreshMs: Long get() = bannerRefreshSeconds * 1000L
    val unusedRetentionMs: Long get() = unusedRetentionSeconds * 1000L
    val refreshIntervalMs: Long get() = configRefreshSeconds * 1000L
    val splashCooldownMs: Long get() = splashCooldownSeconds * 1000L

    /**
     * Index 0 or 1 gives the first delay and any higher index the second, so with defaults index 1
     * gives 1500 ms and index 2 gives 3000 ms; quickRetryMaxCount is not consulted here.
     */
    fun quickRetryDelayMs(retryIndex: Int): Long =
        if (retryIndex <= 1) quickRetryFirstMs.toLong() else quickRetrySecondMs.toLong()

    /**
     * With defaults, one failure gives 60000 ms, two give 120000 ms, and three or more give 300000
     * ms; zero or negative counts also fall to the max delay.
     */
    fun backoffMs(failures: Int): Long =
        when {
            failures == 1 -> retryFirstSeconds * 1000L
            failures == 2 -> retrySecondSeconds * 1000L
            else -> retryMaxSeconds * 1000L
        }
}
