/*
 * A region tree node as received; toModel copies it level by level, and a node with no children
 * field decodes as a leaf.
 */
package com.lornenor.app.core.network.model

import com.lornenor.app.core.model.Area
import kotlinx.serialization.Serializable

/** 行政区划树节点。 */
@Serializable
data class AreaDto(
    val id: Long = 0L,
    val name: String = "",
    val children: List<AreaDto> = emptyList(),
)

fun AreaDto.toModel(): Area = Area(id = id, name = name, children = children.map { it.toModel() })
