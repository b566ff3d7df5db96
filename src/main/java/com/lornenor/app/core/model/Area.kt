package com.lornenor.app.core.model

/** 行政区划节点（省 / 市 / 区），[children] 为空即最末一级。 */
data class Area(
    val id: Long,
    val name: String,
    val children: List<Area> = emptyList(),
)
