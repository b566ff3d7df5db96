/*
 * Implements CartRepository over CartApi. Each request runs on the IO dispatcher, and exceptions
 * turn into failed Results.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.CartItem
import com.lornenor.app.core.network.api.CartApi
import com.lornenor.app.core.network.model.CartAddRequest
import com.lornenor.app.core.network.model.CartUpdateCountRequest
import com.lornenor.app.core.network.model.CartUpdateSelectedRequest
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class CartRepositoryImpl @Inject constructor(
    private val cartApi: CartApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : CartRepository {
    override suspend fun addCart(skuId: Long, count: Int): Result<Long> = withContext(ioDispatcher) {
        // A null id from the server becomes 0 instead of a failure.
        runCatching { cartApi.addCart(CartAddRequest(skuId, count)).dataOrThrow() ?: 0L }
    }

    override suspend fun getCartList(): Result<List<CartItem>> = withContext(ioDispatcher) {
        runCatching {
            cartApi.getCartList().dataOrThrow().orEmpty().map {
                // The arguments are positional, so their order must match CartItem's constructor;
                // reordering one side without the other would silently swap fields of the same
                // type.
                CartItem(it.id, it.skuId, it.spuId, it.spuName, it.picUrl, it.specText, it.price, it.stock, it.count, it.selected, it.onShelf)
            }
        }
    }

    override suspend fun getCartCount(): Result<Int> = withContext(ioDispatcher) {
        // A null count is read as an empty cart, 0.
        runCatching { cartApi.getCartCount().dataOrThrow() ?: 0 }
    }

    override suspend fun updateCount(id: Long, count: Int): Result<Unit> = withContext(ioDispatcher) {
        runCatching { cartApi.updateCount(CartUpdateCountRequest(id, count)).dataOrThrow(); Unit }
    }

    override suspend fun updateSelected(ids: List<Long>, selected: Boolean): Result<Unit> = withContext(ioDispatcher) {
        // The ids and the flag travel together in one request body.
        runCatching { cartApi.updateSelected(CartUpdateSelectedRequest(ids, selected)).dataOrThrow(); Unit }
    }

    override suspend fun deleteCart(ids: List<Long>): Result<Unit> = withContext(ioDispatcher) {
        // The ids are sent as one comma-joined string; for example, [3, 7, 9] becomes 3,7,9.
        runCatching { cartApi.deleteCart(ids.joinToString(",")).dataOrThrow(); Unit }
    }
}
