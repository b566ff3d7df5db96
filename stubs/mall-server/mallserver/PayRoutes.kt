/*
 * Stand-in for the mall backend: pay orders (one per order, id = the order's payOrderId). Status 0
 * waits for payment, 10 is paid. The "wallet" channel pays for real: the balance goes down by the
 * order's pay price (refused when short) and the order moves 0 → 10. The third-party channels
 * ("alipay_app", "wx_app") only answer the parameters the app hands to that channel's SDK; no
 * notification ever comes back here, so such a pay order stays unpaid.
 */
package mallserver

import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

fun MallServer.registerPayRoutes() {
    fun StoredOrder.payMap() = mapOf(
        "id" to payOrderId, "orderId" to id, "orderNo" to no, "price" to payPrice,
        "status" to if (status == OrderStore.UNPAID) 0 else 10,
    )

    fun Call.payOrder(id: Long?): StoredOrder {
        val order = orderStore.findByPayOrderId(id ?: throw Fail(400, "缺少参数 id"))
        return orderStore.own(userId, order.id)
    }

    route("GET", "/pay/order/get") { payOrder(query["id"]?.toLongOrNull()).payMap() }
    route("POST", "/pay/order/submit") {
        val order = payOrder(body["id"]?.jsonPrimitive?.longOrNull)
        val channel = body["channelCode"]?.jsonPrimitive?.content
        synchronized(orderStore) {
            if (order.status != OrderStore.UNPAID) throw Fail(400, "订单已支付")
            when (channel) {
                "wallet" -> {
                    walletStore.add(order.userId, "订单支付", -order.payPrice)
                    orderStore.markPaid(order.id)
                    mapOf("status" to 10)
                }
                "alipay_app", "wx_app" -> mapOf(
                    "status" to 0,
                    "displayContent" to "out_trade_no=${order.payOrderId}&total_amount=${order.payPrice}&channel=$channel",
                )
                else -> throw Fail(400, "支付渠道不存在")
            }
        }
    }
}
