package com.lornenor.app.core.model

import kotlinx.serialization.Serializable

/**
 * 运营位（首页轮播、我的工具、会员页）：url 为 `/pages/...` 页面路径；adCodeId 非空时由广告 SDK 渲染。
 * 颜色为 16 进制字符串（如 "3D2E78"），为空时用默认渐变。
 */
@Serializable
data class Banner(
    val id: Long = 0,
    val title: String = "",
    val subtitle: String = "",
    val url: String = "",
    val picUrl: String = "",
    val bgColorStart: String = "",
    val bgColorEnd: String = "",
    val ctaText: String = "",
    val adCodeId: String = "",
) {
    /** 广告 SDK 渲染的运营位。 */
    val isSdkAd: Boolean get() = adCodeId.isNotBlank()

    /** 无图标时显示的单字。 */
    val iconChar: String get() = title.trim().take(1)
}
