package com.lornenor.app.core.network.api

import com.lornenor.app.core.network.model.ApiResponse
import com.lornenor.app.core.network.model.CartAddRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface CartApi {
    /** 加入购物车；返回购物车条目 id。未登录时答 401。 */
    @POST("app/trade/cart/add")
    suspend fun addCart(@Body request: CartAddRequest): ApiResponse<Long>
}
