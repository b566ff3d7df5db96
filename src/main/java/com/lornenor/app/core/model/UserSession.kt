/*
 * Login state depends only on accessToken: a null or blank token means logged out, whatever userId
 * holds.
 */
package com.lornenor.app.core.model

/** 本地保存的登录会话；未登录时各字段为空。 */
data class UserSession(
    val userId: Long? = null,
    val mobile: String? = null,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val expiresTime: Long = 0L,
) {
    val isLoggedIn: Boolean get() = !accessToken.isNullOrBlank()
}
