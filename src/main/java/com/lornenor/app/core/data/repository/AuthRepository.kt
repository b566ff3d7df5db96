package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.UserSession
import kotlinx.coroutines.flow.Flow

/** 会员登录会话：登录、短信验证码、登出与注销。 */
interface AuthRepository {
    /** 本地保存的会话；未登录时 accessToken 为空。 */
    val session: Flow<UserSession?>

    suspend fun login(mobile: String, password: String): Result<UserSession>

    suspend fun sendSmsCode(mobile: String): Result<Unit>

    suspend fun smsLogin(mobile: String, code: String): Result<UserSession>

    suspend fun deleteAccount(): Result<Unit>

    suspend fun logout()
}
