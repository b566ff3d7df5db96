/*
 * Retrofit endpoints for the shopping cart: add, list, badge count, change count, change selection
 * and delete. Every call wraps its result in ApiResponse, so a caller checks code before using
 * data. The add and update calls send JSON bodies, while delete puts its ids in the query string.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.network.model.ApiResponse
import com.lornenor.app.core.network.model.CartAddRequest
import com.lornenor.app.core.network.model.CartItemDto
import com.lornenor.app.core.network.model.CartUpdateCountRequest
import com.lornenor.app.core.network.model.CartUpdateSelectedRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface CartApi {
    /** 加入购物车；返回购物车条目 id。未登录时答 401。 */
    @POST("app/trade/cart/add")
    suspend fun addCart(@Body request: CartAddRequest): ApiResponse<Long>

    @GET("app/trade/cart/list")
    suspend fun getCartList(): ApiResponse<List<CartItemDto>>

    /** 购物车内商品总件数（角标）。 */
    @GET("app/trade/cart/get-count")
    suspend fun getCartCount(): ApiResponse<Int>

    /** 改数量；超出库存时答业务错误。 */
    @PUT("app/trade/cart/update-count")
    suspend fun updateCount(@Body request: CartUpdateCountRequest): ApiResponse<Boolean>

    /**
     * Sets the same selected flag on every item in ids, so select-all or deselect-all is one
     * request.
     */
    @PUT("app/trade/cart/update-selected")
    suspend fun updateSelected(@Body request: CartUpdateSelectedRequest): ApiResponse<Boolean>

    /** ids 以逗号分隔。 */
    @DELETE("app/trade/cart/delete")
    suspend fun deleteCart(@Query("ids") ids: String): ApiResponse<Boolean>
}
