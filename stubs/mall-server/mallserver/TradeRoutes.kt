/*
 * Stand-in for the mall backend: checkout. The same body ({skuId, count} for buy-now, or {cartIds},
 * plus an optional addressId) is settled (items, address, amounts) and turned into an order. Prices
 * come from the SKUs; freight and the full-reduction discount follow seed "tradeRules"; all amounts
 * are in fen. Creating takes the stock, removes the cart lines and starts an unpaid order.
 */
package mallserver

import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

private class Settlement(val lines: List<Pair<Sku, Int>>, val cartIds: List<Long>, val address: StoredAddress?,
                         val goods: Long, val freight: Long, val discount: Long)

private fun MallServer.nameOf(sku: Sku) = skuStore.products.getValue(sku.spuId)["name"]!!.jsonPrimitive.content
private fun MallServer.picOf(sku: Sku) = picUrl(skuStore.products.getValue(sku.spuId)["color"]?.jsonPrimitive?.contentOrNull)

/** An order line of [count] × [sku], named, priced and pictured from its seed product. */
fun MallServer.orderLine(sku: Sku, count: Int) = OrderLine(nameOf(sku), picOf(sku).orEmpty(), sku.price.toLong(), count, sku.spuId, sku.id)

fun MallServer.registerTradeRoutes() {
    val rules = seed["tradeRules"]?.jsonObject
    fun rule(key: String) = rules?.get(key)?.jsonPrimitive?.longOrNull ?: 0L

    fun Call.settle(): Settlement {
        val user = userId
        val skuId = body["skuId"]?.jsonPrimitive?.longOrNull
        val cartIds = body["cartIds"]?.jsonArray.orEmpty().map { it.jsonPrimitive.long }
        val lines: List<Pair<Sku, Int>> = if (skuId != null) {
            val sku = skuStore.sku(skuId) ?: throw Fail(404, "商品规格不存在")
            listOf(sku to (body["count"]?.jsonPrimitive?.intOrNull ?: 1))
        } else {
            cartIds.map { id -> cartStore.line(user, id) }
                .map { (skuStore.sku(it.skuId) ?: throw Fail(404, "商品规格不存在")) to it.count }
        }
        if (lines.isEmpty()) throw Fail(400, "请选择要结算的商品")
        lines.forEach { (sku, count) ->
            if (!skuStore.onShelf(sku.spuId)) throw Fail(410, "商品已下架")
            if (count < 1) throw Fail(400, "数量至少为 1")
            if (count > sku.stock) throw Fail(400, "库存不足，最多可购买 ${sku.stock} 件")
        }
        val mine = addresses(user)
        val addressId = body["addressId"]?.jsonPrimitive?.longOrNull
        val address = if (addressId != null) mine.firstOrNull { it.id == addressId } ?: throw Fail(404, "地址不存在")
        else mine.firstOrNull()
        val goods = lines.sumOf { (sku, count) -> sku.price.toLong() * count }
        val freight = if (goods >= rule("freeFreightFrom")) 0 else rule("freight")
        val discount = if (rule("discountFrom") in 1..goods) rule("discount") else 0
        return Settlement(lines, if (skuId == null) cartIds else emptyList(), address, goods, freight, discount)
    }

    route("POST", "/app/trade/order/settlement") {
        val s = settle()
        mapOf(
            "items" to s.lines.map { (sku, count) ->
                mapOf("skuId" to sku.id, "spuId" to sku.spuId, "spuName" to nameOf(sku), "picUrl" to picOf(sku),
                    "specText" to sku.spec.joinToString(" ") { it.second }, "price" to sku.price, "count" to count)
            },
            "address" to s.address?.toMap(),
            "totalPrice" to s.goods, "deliveryPrice" to s.freight, "discountPrice" to s.discount,
            "payPrice" to (s.goods + s.freight - s.discount).coerceAtLeast(0),
        )
    }
    route("POST", "/app/trade/order/create") {
        val user = userId
        synchronized(skuStore) {
            val s = settle()
            val address = s.address ?: throw Fail(400, "请选择收货地址")
            s.lines.forEach { (sku, count) -> sku.stock -= count }
            cartStore.delete(user, s.cartIds)
            val order = orderStore.createOrder(
                user, s.lines.map { (sku, count) -> orderLine(sku, count) },
                address.name, address.mobile, "${address.areaName} ${address.detailAddress}", s.freight, s.discount,
            )
            mapOf("id" to order.id, "payOrderId" to order.payOrderId)
        }
    }
}
