/*
 * Retrofit endpoints for member login. Password login and SMS login both answer with a LoginDto
 * holding the tokens, and SMS login needs the code that sendSmsCode asked for first.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.network.model.ApiResponse
import com.lornenor.app.core.network.model.LoginDto
import com.lornenor.app.core.network.model.LoginRequest
import com.lornenor.app.core.network.model.SmsLoginRequest
import com.lornenor.app.core.network.model.SmsSendRequest
import retrofit2.http.Body
import retrofit2.http.POST

/** 会员登录：手机号 + 密码、短信验证码、登出。 */
interface MemberAuthApi {
    @POST("member/auth/login")
    suspend fun login(@Body request: LoginRequest): ApiResponse<LoginDto>

    @POST("member/auth/send-sms-code")
    suspend fun sendSmsCode(@Body request: SmsSendRequest): ApiResponse<Unit>

    @POST("member/auth/sms-login")
    suspend fun smsLogin(@Body request: SmsLoginRequest): ApiResponse<LoginDto>

    /**
     * Takes no body; the session to end is known only from the Authorization header the
     * interceptor adds.
     */
    @POST("member/auth/logout")
    suspend fun logout(): ApiResponse<Unit>
}
