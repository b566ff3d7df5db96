/*
 * Retrofit endpoint for one agreement's title and content; type is placed in the path, which
 * Retrofit URL-encodes.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.network.model.ApiResponse
import com.lornenor.app.core.network.model.ProtocolDto
import retrofit2.http.GET
import retrofit2.http.Path

interface ProtocolApi {
    /** type 为 ProtocolType 常量名。 */
    @GET("app/protocol/{type}")
    suspend fun getProtocol(@Path("type") type: String): ApiResponse<ProtocolDto>
}
