/*
 * Retrofit endpoints for the wallet and for payments: the balance, paged wallet records, reading
 * one pay order and submitting it with a channel code. A wallet payment is settled by the submit
 * call itself, while for other channels the answer carries what the payment SDK needs.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.model.WalletRecord
import com.lornenor.app.core.network.model.ApiResponse
import com.lornenor.app.core.network.model.PayOrderDto
import com.lornenor.app.core.network.model.PaySubmitDto
import com.lornenor.app.core.network.model.PaySubmitRequest
import retrofit2.http.Body
import com.lornenor.app.core.network.model.PayWalletDto
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PayApi {
    @GET("pay/wallet/get")
    suspend fun getWallet(): ApiResponse<PayWalletDto>

    /** 钱包流水，新的在前。 */
    @GET("pay/wallet-transaction/page")
    suspend fun getWalletRecords(@Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): ApiResponse<List<WalletRecord>>

    /**
     * Here the id is a query parameter, unlike OrderApi, which puts ids in the path.
     */
    @GET("pay/order/get")
    suspend fun getPayOrder(@Query("id") id: Long): ApiResponse<PayOrderDto>

    /** 提交支付：钱包直接扣款；第三方渠道答交给 SDK 的参数。 */
    @POST("pay/order/submit")
    suspend fun submitPayOrder(@Body request: PaySubmitRequest): ApiResponse<PaySubmitDto>
}
