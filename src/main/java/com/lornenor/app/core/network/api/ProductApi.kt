/*
 * Retrofit endpoints for the catalog: the flat category list, a paged and sortable product search,
 * and one product's detail with its SKUs. Categories come back flat, and parentId links each one
 * to its parent, with 0 marking a root. For example pageNo 1, pageSize 20, sortField price and
 * sortAsc true, with the rest null, sends only those four query parameters.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.network.model.ApiResponse
import com.lornenor.app.core.network.model.ProductCategoryDto
import com.lornenor.app.core.network.model.ProductSpuDetailDto
import com.lornenor.app.core.network.model.ProductSpuPageDto
import retrofit2.http.GET
import retrofit2.http.Query

interface ProductApi {
    /** 全部分类（含子分类，parentId 为 0 的是根分类）。 */
    @GET("app/product/category/list")
    suspend fun getCategoryList(): ApiResponse<List<ProductCategoryDto>>

    /** 商品分页；sortField 为 salesCount / price，sortAsc 为方向；null 参数不发送。 */
    @GET("app/product/spu/page")
    suspend fun getSpuPage(
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int,
        @Query("categoryId") categoryId: Long?,
        @Query("keyword") keyword: String?,
        @Query("sortField") sortField: String?,
        @Query("sortAsc") sortAsc: Boolean?,
    ): ApiResponse<ProductSpuPageDto>

    /** 商品详情（含 SKU）；不存在答 404，已下架答 410。 */
    @GET("app/product/spu/get-detail")
    suspend fun getSpuDetail(@Query("id") id: Long): ApiResponse<ProductSpuDetailDto>
}
