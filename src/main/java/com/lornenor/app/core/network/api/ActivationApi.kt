/*
 * Retrofit endpoint that POSTs an activation report as the request body and gets back no response
 * data.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.network.model.ActivationReportRequest
import com.lornenor.app.core.network.model.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** 设备激活上报。 */
interface ActivationApi {
    @POST("app/activation/report")
    suspend fun report(@Body request: ActivationReportRequest): ApiResponse<Unit>
}
