/*
 * Retrofit endpoints for the logged-in member: read the profile or delete the account. Neither
 * call takes an id, so the bearer token is the only per-user data sent.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.network.model.ApiResponse
import com.lornenor.app.core.network.model.MemberUserDto
import retrofit2.http.GET
import retrofit2.http.POST

/** 当前登录会员：资料与注销。 */
interface MemberUserApi {
    @GET("member/user/get")
    suspend fun getMemberUser(): ApiResponse<MemberUserDto>

    @POST("member/user/delete")
    suspend fun deleteAccount(): ApiResponse<Unit>
}
