package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/** 登录结果；[expiresTime] 为 access token 过期时间（毫秒时间戳）。 */
@Serializable
data class LoginDto(
    val userId: Long? = null,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val expiresTime: Long? = null,
)
