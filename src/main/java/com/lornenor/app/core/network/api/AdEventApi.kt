/*
 * Retrofit endpoint that POSTs a batch of ad events and gets a Boolean inside the shared response
 * envelope.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.network.model.AdEventReportRequest
import com.lornenor.app.core.network.model.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface AdEventApi {
    /** 批量上报广告事件；同一 batchId 重发时服务端只记一次。 */
    @POST("app/ad/event/report")
    suspend fun report(@Body request: AdEventReportRequest): ApiResponse<Boolean>
}
