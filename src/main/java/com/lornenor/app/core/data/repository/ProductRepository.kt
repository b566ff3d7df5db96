/*
 * Declares the catalogue reads: all categories, filtered and sorted product pages, and one
 * product's full detail, each reported as a Result.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.ProductCategory
import com.lornenor.app.core.model.ProductSpu
import com.lornenor.app.core.model.ProductSpuDetail

interface ProductRepository {
    /** 全部商品分类。 */
    suspend fun getCategoryList(): Result<List<ProductCategory>>

    /** 一页商品；sortField 为 null 时按综合排序，sortAsc 为 true 时升序。 */
    suspend fun getSpuPage(
        pageNo: Int,
        pageSize: Int,
        categoryId: Long?,
        keyword: String? = null,
        sortField: String?,
        sortAsc: Boolean?,
    ): Result<List<ProductSpu>>

    /** 商品详情；失败为 ApiException（code 404 不存在，410 已下架）或网络异常。 */
    suspend fun getSpuDetail(id: Long): Result<ProductSpuDetail>
}
