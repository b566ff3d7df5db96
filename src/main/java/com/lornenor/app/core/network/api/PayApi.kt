package com.lornenor.app.core.network.api

import com.lornenor.app.core.model.WalletRecord
import com.lornenor.app.core.network.model.ApiResponse
import com.lornenor.app.core.network.model.PayWalletDto
import retrofit2.http.GET
import retrofit2.http.Query

interface PayApi {
    @GET("pay/wallet/get")
    suspend fun getWallet(): ApiResponse<PayWalletDto>

    /** 钱包流水，新的在前。 */
    @GET("pay/wallet-transaction/page")
    suspend fun getWalletRecords(@Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): ApiResponse<List<WalletRecord>>
}
