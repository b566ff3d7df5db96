/*
 * Contract for the shopping cart: adding items, listing them, counting them, changing quantity or
 * selection, and deleting them.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.CartItem

interface CartRepository {
    /** 把 [count] 件 [skuId] 加入购物车；成功时为购物车条目 id。 */
    suspend fun addCart(skuId: Long, count: Int): Result<Long>

    /** 购物车列表，先加的在前。 */
    suspend fun getCartList(): Result<List<CartItem>>

    /** 购物车内商品总件数。 */
    suspend fun getCartCount(): Result<Int>

    /** 改数量（1 至库存）。 */
    suspend fun updateCount(id: Long, count: Int): Result<Unit>

    /**
     * Sets one selection state on every listed cart entry at once.
     */
    suspend fun updateSelected(ids: List<Long>, selected: Boolean): Result<Unit>

    suspend fun deleteCart(ids: List<Long>): Result<Unit>
}
