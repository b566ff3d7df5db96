/*
 * Implements OrderRepository over OrderApi. Every call switches to the IO dispatcher, runs inside
 * runCatching and maps network DTOs into core models. A private helper at the end builds the same
 * request from a CheckoutSource for both settling and creating. Empty payloads become empty lists
 * or zero counts for the list and count calls, and an ApiException for the single-object calls.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.CheckoutSource
import com.lornenor.app.core.model.CreatedOrder
import com.lornenor.app.core.model.ExpressTrace
import com.lornenor.app.core.model.Order
import com.lornenor.app.core.model.OrderCount
import com.lornenor.app.core.model.OrderExpress
import com.lornenor.app.core.model.OrderItem
import com.lornenor.app.core.model.Settlement
import com.lornenor.app.core.model.SettlementItem
import com.lornenor.app.core.network.api.OrderApi
import com.lornenor.app.core.network.model.ApiException
import com.lornenor.app.core.network.model.OrderCommentRequest
import com.lornenor.app.core.network.model.OrderDto
import com.lornenor.app.core.network.model.OrderSettleRequest
import com.lornenor.app.core.network.model.toModel
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class OrderRepositoryImpl @Inject constructor(
    private val orderApi: OrderApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : OrderRepository {
    override suspend fun getOrderPage(status: Int?, pageNo: Int, pageSize: Int): Result<List<Order>> =
        withContext(ioDispatcher) {
            runCatching {
                // status may be null and is passed through as is. A null page or a null list
                // inside it both become an empty list.
                orderApi.getOrderPage(status, pageNo, pageSize).dataOrThrow()?.list.orEmpty().map { it.toModel() }
            }
        }

    override suspend fun getOrderCount(): Result<OrderCount> = withContext(ioDispatcher) {
        runCatching {
            // A null payload still succeeds: each of the four counts falls back to 0, so, for
            // example, a missing delivered count shows as 0.
            val dto = orderApi.getOrderCount().dataOrThrow()
            OrderCount(
                unpaid = dto?.unpaid ?: 0,
                undelivered = dto?.undelivered ?: 0,
                delivered = dto?.delivered ?: 0,
                uncommented = dto?.uncommented ?: 0,
            )
        }
    }

    override suspend fun getOrder(id: Long): Result<Order> = withContext(ioDispatcher) {
        runCatching {
            // A null order becomes an ApiException, so callers get a failure instead of a null.
            orderApi.getOrder(id).dataOrThrow()?.toModel() ?: throw ApiException(message = "订单不存在")
        }
    }

    override suspend fun receiveOrder(id: Long): Result<Unit> = withContext(ioDispatcher) {
        // Only success or failure is kept, and the response data is dropped.
        runCatching { orderApi.receiveOrder(id).dataOrThrow(); Unit }
    }

    override suspend fun getExpress(id: Long): Result<OrderExpress> = withContext(ioDispatcher) {
        runCatching {
            // With no tracking data, the call fails with an ApiException instead of returning an
            // empty trace list.
            val dto = orderApi.getExpress(id).dataOrThrow() ?: throw ApiException(message = "暂无物流信息")
            OrderExpress(
                expressName = dto.expressName,
                expressNo = dto.expressNo,
                traces = dto.traces.map { ExpressTrace(time = it.time, content = it.content) },
            )
        }
    }

    override suspend fun commentOrder(id: Long, score: Int, content: String): Result<Unit> =
        withContext(ioDispatcher) {
            // score and content are sent as given in one request body, alongside the order id.
            runCatching { orderApi.commentOrder(id, OrderCommentRequest(score, content)).dataOrThrow(); Unit }
        }

    override suspend fun settleOrder(source: CheckoutSource, addressId: Long?): Result<Settlement> =
        withContext(ioDispatcher) {
            runCatching {
                // addressId may be null here, and toRequest passes it through unchanged.
                val dto = orderApi.settleOrder(source.toRequest(addressId)).dataOrThrow()
                    ?: throw ApiException(message = "结算信息为空")
                // The address is mapped only when present, and prices are copied as received, with
                // no recalculation on the client.
                Settlement(
                    items = dto.items.map { SettlementItem(it.skuId, it.spuName, it.picUrl, it.specText, it.price, it.count) },
                    address = dto.address?.toModel(),
                    totalPrice = dto.totalPrice,
                    deliveryPrice = dto.deliveryPrice,
                    discountPrice = dto.discountPrice,
                    payPrice = dto.payPrice,
                )
            }
        }

    override suspend fun createOrder(source: CheckoutSource, addressId: Long): Result<CreatedOrder> =
        withContext(ioDispatcher) {
            runCatching {
                // Uses the same request shape as settling, but with a non-null address id; a null
                // response fails the call.
                val dto = orderApi.createOrder(source.toRequest(addressId)).dataOrThrow()
                    ?: throw ApiException(message = "下单失败")
                // Only the order id and the payment order id are kept from the response.
                CreatedOrder(orderId = dto.id, payOrderId = dto.payOrderId)
            }
        }
}

/**
 * Shared by settleOrder and createOrder so that both send the same fields; skuId, count and
 * cartIds are copied from the source as they are.
 */
private fun CheckoutSource.toRequest(addressId: Long?) =
    OrderSettleRequest(skuId = skuId, count = count, cartIds = cartIds, addressId = addressId)

/**
 * Maps an OrderDto into an Order. Each item's spuName becomes the model's name, and the other
 * fields copy over one to one.
 */
private fun OrderDto.toModel() = Order(
    id = id,
    no = no,
    status = status,
    payOrderId = payOrderId,
    items = items.map { OrderItem(id = it.id, name = it.spuName, picUrl = it.picUrl, price = it.price, count = it.count) },
    totalPrice = totalPrice,
    deliveryPrice = deliveryPrice,
    discountPrice = discountPrice,
    payPrice = payPrice,
    receiverName = receiverName,
    receiverMobile = receiverMobile,
    receiverAddress = receiverAddress,
    createTime = createTime,
    expressName = expressName,
    expressNo = expressNo,
)
