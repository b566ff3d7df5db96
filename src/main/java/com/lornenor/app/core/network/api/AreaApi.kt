/*
 * Retrofit endpoint for the region tree; each AreaDto carries its own children, so one call
 * returns every level.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.network.model.ApiResponse
import com.lornenor.app.core.network.model.AreaDto
import retrofit2.http.GET

interface AreaApi {
    /** 省 / 市 / 区三级树。 */
    @GET("app/area/tree")
    suspend fun getAreaTree(): ApiResponse<List<AreaDto>>
}
