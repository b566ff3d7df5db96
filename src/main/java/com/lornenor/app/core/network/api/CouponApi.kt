package com.lornenor.app.core.network.api

import com.lornenor.app.core.model.Coupon
import com.lornenor.app.core.network.model.ApiResponse
import com.lornenor.app.core.network.model.CouponTakeRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CouponApi {
    /** 当前用户的优惠券；status 为空时返回全部。 */
    @GET("app/coupon/list")
    suspend fun getCouponList(@Query("status") status: Int?): ApiResponse<List<Coupon>>

    /** 未使用的优惠券张数。 */
    @GET("app/coupon/count")
    suspend fun getUnusedCouponCount(): ApiResponse<Int>

    /** 领取一张模板券，返回新券编号。 */
    @POST("app/coupon/take")
    suspend fun takeCoupon(@Body request: CouponTakeRequest): ApiResponse<Long>
}
