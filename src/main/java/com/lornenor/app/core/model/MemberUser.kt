package com.lornenor.app.core.model

/** 当前登录会员的资料。 */
data class MemberUser(
    val id: Long,
    val nickname: String?,
    val avatar: String?,
    val mobile: String?,
)
