/*
 * Stand-in for the mall backend: each signed-in user's cart, one line per SKU. Adding checks that
 * the SKU exists, its product is on the shelf and the cart's count for it stays within the SKU's
 * stock. Lines can be listed, selected, changed in count (1 to stock) and deleted; checkout
 * (TradeRoutes.kt) reads the chosen lines and removes them once they become an order.
 */
package mallserver

import java.util.Collections
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

class CartLine(val id: Long, val skuId: Long, var count: Int, var selected: Boolean = true)

class CartStore {
    private var nextId = 1L
    /** userId → lines in the order they were added. */
    private val carts = mutableMapOf<Long, MutableList<CartLine>>()

    @Synchronized
    fun lines(userId: Long): List<CartLine> = carts[userId].orEmpty().toList()

    /** Adds [count] of [sku] to the user's cart; returns the line id. */
    @Synchronized
    fun add(userId: Long, sku: Sku, count: Int): Long {
        if (count < 1) throw Fail(400, "数量至少为 1")
        val lines = carts.getOrPut(userId) { mutableListOf() }
        val line = lines.firstOrNull { it.skuId == sku.id }
        if ((line?.count ?: 0) + count > sku.stock) throw Fail(400, "库存不足，最多可加购 ${sku.stock} 件")
        if (line != null) { line.count += count; return line.id }
        return CartLine(nextId++, sku.id, count).also { lines += it }.id
    }

    /** The user's own line; someone else's answers as not found. */
    @Synchronized
    fun line(userId: Long, id: Long): CartLine = carts[userId].orEmpty().firstOrNull { it.id == id } ?: throw Fail(404, "购物车条目不存在")

    @Synchronized
    fun updateCount(userId: Long, id: Long, count: Int, stock: Int) {
        val line = line(userId, id)
        if (count < 1) throw Fail(400, "数量至少为 1")
        if (count > stock) throw Fail(400, "库存不足，最多可购买 $stock 件")
        line.count = count
    }

    @Synchronized
    fun select(userId: Long, ids: List<Long>, selected: Boolean) {
        carts[userId].orEmpty().filter { it.id in ids }.forEach { it.selected = selected }
    }

    @Synchronized
    fun delete(userId: Long, ids: List<Long>) {
        carts[userId]?.removeAll { it.id in ids }
    }
}

private val cartStores: MutableMap<MallServer, CartStore> = Collections.synchronizedMap(WeakHashMap())

val MallServer.cartStore: CartStore get() = cartStores.getOrPut(this) { CartStore() }

fun MallServer.registerCartRoutes() {
    route("POST", "/app/trade/cart/add") {
        val user = userId
        val sku = body["skuId"]?.jsonPrimitive?.long?.let { skuStore.sku(it) } ?: throw Fail(404, "商品规格不存在")
        if (!skuStore.onShelf(sku.spuId)) throw Fail(410, "商品已下架")
        cartStore.add(user, sku, body["count"]?.jsonPrimitive?.int ?: 1)
    }
    route("GET", "/app/trade/cart/list") {
        cartStore.lines(userId).mapNotNull { line ->
            val sku = skuStore.sku(line.skuId) ?: return@mapNotNull null
            val p = skuStore.products.getValue(sku.spuId)
            mapOf(
                "id" to line.id, "skuId" to sku.id, "spuId" to sku.spuId, "spuName" to p["name"]?.jsonPrimitive?.content,
                "picUrl" to picUrl(p["color"]?.jsonPrimitive?.contentOrNull),
                "specText" to sku.spec.joinToString(" ") { it.second }, "price" to sku.price, "stock" to sku.stock,
                "count" to line.count, "selected" to line.selected, "onShelf" to skuStore.onShelf(sku.spuId),
            )
        }
    }
    route("GET", "/app/trade/cart/get-count") { cartStore.lines(userId).sumOf { it.count } }
    route("PUT", "/app/trade/cart/update-count") {
        val user = userId
        val line = cartStore.line(user, body["id"]?.jsonPrimitive?.long ?: 0L)
        val stock = skuStore.sku(line.skuId)?.stock ?: 0
        cartStore.updateCount(user, line.id, body["count"]?.jsonPrimitive?.int ?: 0, stock)
        true
    }
    route("PUT", "/app/trade/cart/update-selected") {
        cartStore.select(userId, body.ids(), body["selected"]?.jsonPrimitive?.boolean ?: true)
        true
    }
    route("DELETE", "/app/trade/cart/delete") {
        cartStore.delete(userId, query["ids"].orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() })
        true
    }
}

private fun JsonObject.ids(): List<Long> = this["ids"]?.jsonArray.orEmpty().map { it.jsonPrimitive.long }
