/*
 * Retrofit endpoint that GETs the ad policy, wrapped in the shared ApiResponse envelope.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.network.model.AdPolicyDto
import com.lornenor.app.core.network.model.ApiResponse
import retrofit2.http.GET

interface AdPolicyApi {
    /** 广告投放策略（请求间隔、刷新、重试、信息流位）。 */
    @GET("app/ad/policy")
    suspend fun getAdPolicy(): ApiResponse<AdPolicyDto>
}
