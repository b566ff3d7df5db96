package com.lornenor.app.core.data.repository

interface CartRepository {
    /** 把 [count] 件 [skuId] 加入购物车；成功时为购物车条目 id。 */
    suspend fun addCart(skuId: Long, count: Int): Result<Long>
}
