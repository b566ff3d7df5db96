/*
 * Retrofit calls for the user's addresses, with paths relative to the client's base URL. Reads by
 * id and deletion pass the id as an id query parameter, while create and update send a whole
 * AddressDto as the body.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.network.model.AddressDto
import com.lornenor.app.core.network.model.ApiResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/** 当前登录用户的收货地址。 */
interface AddressApi {
    @GET("app/address/list")
    suspend fun getAddressList(): ApiResponse<List<AddressDto>>

    @GET("app/address/get")
    suspend fun getAddress(@Query("id") id: Long): ApiResponse<AddressDto>

    /** 返回新地址 id。 */
    @POST("app/address/create")
    suspend fun createAddress(@Body body: AddressDto): ApiResponse<Long>

    @PUT("app/address/update")
    suspend fun updateAddress(@Body body: AddressDto): ApiResponse<Boolean>

    /**
     * For example, deleting address 5 requests app/address/delete?id=5.
     */
    @DELETE("app/address/delete")
    suspend fun deleteAddress(@Query("id") id: Long): ApiResponse<Boolean>
}
