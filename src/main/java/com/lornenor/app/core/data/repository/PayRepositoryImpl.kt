/*
 * Implements PayRepository over PayApi. Each call moves to the injected IO dispatcher and runs
 * inside runCatching, so any exception from the network call or from dataOrThrow comes back as a
 * failed Result. Each method then either maps the unwrapped data or gives it a default.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.PayChannel
import com.lornenor.app.core.model.PayOrder
import com.lornenor.app.core.model.PaySubmitResult
import com.lornenor.app.core.model.WalletRecord
import com.lornenor.app.core.network.api.PayApi
import com.lornenor.app.core.network.model.ApiException
import com.lornenor.app.core.network.model.PaySubmitRequest
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class PayRepositoryImpl @Inject constructor(
    private val payApi: PayApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : PayRepository {
    override suspend fun getWalletBalance(): Result<Long> = withContext(ioDispatcher) {
        // A response with no wallet data reads as a balance of 0, not as a failure.
        runCatching { payApi.getWallet().dataOrThrow()?.balance ?: 0L }
    }

    override suspend fun getWalletRecords(pageNo: Int, pageSize: Int): Result<List<WalletRecord>> = withContext(ioDispatcher) {
        // Null record data becomes an empty list.
        runCatching { payApi.getWalletRecords(pageNo, pageSize).dataOrThrow().orEmpty() }
    }

    override suspend fun getPayOrder(id: Long): Result<PayOrder> = withContext(ioDispatcher) {
        runCatching {
            // Missing data is turned into an ApiException, so the caller gets a failure instead of
            // a null order.
            val dto = payApi.getPayOrder(id).dataOrThrow() ?: throw ApiException(message = "支付单不存在")
            PayOrder(id = dto.id, orderId = dto.orderId, orderNo = dto.orderNo, price = dto.price, status = dto.status)
        }
    }

    override suspend fun submitPayOrder(id: Long, channel: PayChannel): Result<PaySubmitResult> = withContext(ioDispatcher) {
        runCatching {
            val dto = payApi.submitPayOrder(PaySubmitRequest(id, channel.code)).dataOrThrow()
            // Only a returned status equal to PayOrder.PAID counts as paid. With no data, paid is
            // false and displayContent is null.
            PaySubmitResult(paid = dto?.status == PayOrder.PAID, displayContent = dto?.displayContent)
        }
    }
}
