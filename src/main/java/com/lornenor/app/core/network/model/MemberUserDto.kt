/*
 * Member profile; only id is non-null, and it defaults to 0 when absent.
 */
package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

@Serializable
data class MemberUserDto(
    val id: Long = 0,
    val nickname: String? = null,
    val avatar: String? = null,
    val mobile: String? = null,
)
