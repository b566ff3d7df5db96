package com.lornenor.app.core.model

import kotlinx.serialization.Serializable

/** 浏览足迹里的一件商品；price 单位为分。 */
@Serializable
data class BrowseHistory(
    val spuId: Long = 0,
    val spuName: String = "",
    val picUrl: String? = null,
    val price: Long = 0,
    val browseTime: Long = 0,
)
