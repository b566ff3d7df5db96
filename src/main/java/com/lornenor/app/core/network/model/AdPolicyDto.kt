package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/** 广告策略配置：请求间隔、重试与预取等。 */
@Serializable
data class AdPolicyDto(
    val minRequestIntervalSeconds: Int,
    val bannerRefreshSeconds: Int,
    val unusedRetentionSeconds: Int,
    val retryFirstSeconds: Int,
    val retrySecondSeconds: Int,
    val retryMaxSeconds: Int,
    val feedPrefetchScreens: Int,
    val configRefreshSeconds: Int,
    /** 信息流广告插入间隔（商品条数），未配置时为 null。 */
    val feedAdIntervalProducts: Int? = null,
    /** 信息流广告位上限，未配置时为 null。 */
    val feedAdMaxSlots: Int? = null,
    /** 开屏广告冷却时间（秒），未配置时为 null。 */
    val splashCooldownSeconds: Int? = null,
    /** 快速重试最大次数，未配置时为 null。 */
    val quickRetryMaxCount: Int? = null,
    /** 快速重试首次延迟（毫秒），未配置时为 null。 */
    val quickRetryFirstMs: Int? = null,
    /** 快速重试第二次延迟（毫秒），未配置时为 null。 */
    val quickRetrySecondMs: Int? = null
)
