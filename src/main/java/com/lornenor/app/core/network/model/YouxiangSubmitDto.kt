package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/** 提交优享资料后的匹配结论。 */
@Serializable
data class YouxiangSubmitDto(
    val matched: Boolean = false,
    val matchCount: Int = 0,
)
