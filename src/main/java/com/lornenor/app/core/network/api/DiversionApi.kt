/*
 * Retrofit endpoints for the 优享 flow: a switch that says whether the entry is open, then
 * submitting the profile, authorizing and reading the matched items. None of the calls carries a
 * user id; the user is known only from the bearer token that the OkHttp interceptor adds.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.model.YouxiangItem
import com.lornenor.app.core.model.YouxiangProfile
import com.lornenor.app.core.network.model.ApiResponse
import com.lornenor.app.core.network.model.YouxiangSubmitDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface DiversionApi {
    /** 优享入口是否开放。 */
    @GET("app/diversion/youxiang/switch")
    suspend fun getYouxiangSwitch(): ApiResponse<Boolean>

    /** 提交资料（按登录用户保存），返回匹配结论。 */
    @POST("app/diversion/youxiang/profile")
    suspend fun submitProfile(@Body profile: YouxiangProfile): ApiResponse<YouxiangSubmitDto>

    /** 同意信息授权。 */
    @POST("app/diversion/youxiang/auth")
    suspend fun authorize(): ApiResponse<Unit>

    /** 授权后的匹配项目。 */
    @GET("app/diversion/youxiang/result")
    suspend fun getMatchedItems(): ApiResponse<List<YouxiangItem>>
}
