package com.lornenor.app.core.model

import kotlinx.serialization.Serializable

/** 装修页面（首页 / 我的）：标题、副标题与编辑主推的商品编号。 */
@Serializable
data class DiyPage(
    val id: Long = 0,
    val name: String = "",
    val title: String = "",
    val subtitle: String = "",
    val spuIds: List<Long> = emptyList(),
)
