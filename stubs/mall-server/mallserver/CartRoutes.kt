/*
 * Stand-in for the mall backend: each signed-in user's cart, one line per SKU. Adding checks that
 * the SKU exists, its product is on the shelf and the cart's count for it stays within the SKU's
 * stock.
 */
package mallserver

import java.util.Collections
import java.util.WeakHashMap
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

class CartLine(val id: Long, val skuId: Long, var count: Int)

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
}
