/*
 * Retrofit endpoints for the browsing history: a paged read, with pageNo and pageSize sent as
 * query parameters, and a clean call that takes no arguments.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.model.BrowseHistory
import com.lornenor.app.core.network.model.ApiResponse
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BrowseHistoryApi {
    /** 浏览足迹，新的在前。 */
    @GET("app/history/page")
    suspend fun getHistoryPage(@Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): ApiResponse<List<BrowseHistory>>

    @POST("app/history/clean")
    suspend fun cleanHistory(): ApiResponse<Boolean>
}
