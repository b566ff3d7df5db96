/*
 * Retrofit endpoint for a decorated page layout, with type sent as a query string, either home or
 * user.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.model.DiyPage
import com.lornenor.app.core.network.model.ApiResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface DiyApi {
    /** 装修页面：type 为 home（首页）或 user（我的）。 */
    @GET("app/diy/page")
    suspend fun getPage(@Query("type") type: String): ApiResponse<DiyPage>
}
