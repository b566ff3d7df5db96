/*
 * Fetches the ad policy from the server and turns it into an AdPolicyConfig. The fetch and the
 * conversion share one runCatching. An empty response, a failed request or any exception thrown
 * while building the config therefore comes back as a failed Result instead of being thrown.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.AdPolicyConfig
import com.lornenor.app.core.network.api.AdPolicyApi
import com.lornenor.app.core.network.model.AdPolicyDto
import com.lornenor.app.core.network.model.ApiException
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject

/** 拉取广告投放策略并转成 [AdPolicyConfig]；超出范围的策略按失败处理，沿用原配置。 */
class AdPolicyRepository @Inject constructor(
    private val api: AdPolicyApi,
) {
    /**
     * A null payload is turned into an ApiException here, so callers never receive a null config.
     */
    suspend fun getAdPolicy(): Result<AdPolicyConfig> = runCatching {
        (api.getAdPolicy().dataOrThrow() ?: throw ApiException(message = "广告策略为空")).toConfig()
    }
}

/** Fields the server leaves out keep the config's defaults; the config's range checks still apply. */
internal fun AdPolicyDto.toConfig(): AdPolicyConfig {
    // Built fresh on each call only to read fallback values. The first eight fields are passed as
    // received, and only the last six fall back to these defaults.
    val defaults = AdPolicyConfig()
    return AdPolicyConfig(
        minRequestIntervalSeconds = minRequestIntervalSeconds,
        bannerRefreshSeconds = bannerRefreshSeconds,
        unusedRetentionSeconds = unusedRetentionSeconds,
        retryFirstSeconds = retryFirstSeconds,
        retrySecondSeconds = retrySecondSeconds,
        retryMaxSeconds = retryMaxSeconds,
        feedPrefetchScreens = feedPrefetchScreens,
        configRefreshSeconds = configRefreshSeconds,
        feedAdIntervalProducts = feedAdIntervalProducts ?: defaults.feedAdIntervalProducts,
        feedAdMaxSlots = feedAdMaxSlots ?: defaults.feedAdMaxSlots,
        splashCooldownSeconds = splashCooldownSeconds ?: defaults.splashCooldownSeconds,
        quickRetryMaxCount = quickRetryMaxCount ?: defaults.quickRetryMaxCount,
        quickRetryFirstMs = quickRetryFirstMs ?: defaults.quickRetryFirstMs,
        quickRetrySecondMs = quickRetrySecondMs ?: defaults.quickRetrySecondMs,
    )
}
