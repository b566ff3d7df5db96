package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.network.api.CartApi
import com.lornenor.app.core.network.model.CartAddRequest
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class CartRepositoryImpl @Inject constructor(
    private val cartApi: CartApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : CartRepository {
    override suspend fun addCart(skuId: Long, count: Int): Result<Long> = withContext(ioDispatcher) {
        runCatching { cartApi.addCart(CartAddRequest(skuId, count)).dataOrThrow() ?: 0L }
    }
}
