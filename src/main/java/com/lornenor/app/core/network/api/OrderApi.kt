/*
 * Retrofit endpoints for orders: the paged list and per-state counts, one order with its express
 * tracking, confirming receipt, commenting, and the two trade calls. settleOrder and createOrder
 * take the same OrderSettleRequest, so the body previewed at settlement can be sent again to place
 * the order. createOrder answers with both the order id and the pay order id.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.network.model.ApiResponse
import com.lornenor.app.core.network.model.OrderCommentRequest
import com.lornenor.app.core.network.model.OrderCountDto
import com.lornenor.app.core.network.model.OrderCreatedDto
import com.lornenor.app.core.network.model.OrderDto
import com.lornenor.app.core.network.model.OrderExpressDto
import com.lornenor.app.core.network.model.OrderPageDto
import com.lornenor.app.core.network.model.OrderSettleRequest
import com.lornenor.app.core.network.model.SettlementDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OrderApi {
    /** status 为空时返回全部订单。 */
    @GET("app/order/page")
    suspend fun getOrderPage(
        @Query("status") status: Int?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiResponse<OrderPageDto>

    @GET("app/order/count")
    suspend fun getOrderCount(): ApiResponse<OrderCountDto>

    /**
     * {id} is filled from the argument, e.g. id 42 requests app/order/42.
     */
    @GET("app/order/{id}")
    suspend fun getOrder(@Path("id") id: Long): ApiResponse<OrderDto>

    @POST("app/order/{id}/receive")
    suspend fun receiveOrder(@Path("id") id: Long): ApiResponse<Boolean>

    @GET("app/order/{id}/express")
    suspend fun getExpress(@Path("id") id: Long): ApiResponse<OrderExpressDto>

    /**
     * The order id goes in the path and the score and text go in the JSON body.
     */
    @POST("app/order/{id}/comment")
    suspend fun commentOrder(@Path("id") id: Long, @Body request: OrderCommentRequest): ApiResponse<Boolean>

    /** 结算预览：商品、地址与金额都由后端计算。 */
    @POST("app/trade/order/settlement")
    suspend fun settleOrder(@Body request: OrderSettleRequest): ApiResponse<SettlementDto>

    /** 下单：扣库存、移出购物车，返回订单与支付单 id。 */
    @POST("app/trade/order/create")
    suspend fun createOrder(@Body request: OrderSettleRequest): ApiResponse<OrderCreatedDto>
}
