/*
 * Retrofit endpoint for the banner list of one position, with the position number sent as the
 * position query parameter.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.model.Banner
import com.lornenor.app.core.network.model.ApiResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface BannerApi {
    /** 某一位置的运营位（见 BannerPosition）。 */
    @GET("app/banner/list")
    suspend fun getBannerList(@Query("position") position: Int): ApiResponse<List<Banner>>
}
