/*
 * Stand-in for the mall backend: each user's browse history of products (newest first, one entry
 * per product), seeded from seed.json "history" and answered with the product's name, price and
 * picture from the seed products. Product detail records a view through [recordHistory].
 */
package mallserver

import java.util.Collections
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

class HistoryStore(seed: JsonObject) {
    /** userId → (spuId → view time), in view order. */
    private val views = mutableMapOf<Long, LinkedHashMap<Long, Long>>()

    init {
        seed["history"]?.jsonArray?.map { it.jsonObject }?.forEach { h ->
            h["spuIds"]!!.jsonArray.reversed().forEach { record(h["userId"]!!.jsonPrimitive.long, it.jsonPrimitive.long) }
        }
    }

    @Synchronized
    fun record(userId: Long, spuId: Long) {
        views.getOrPut(userId) { LinkedHashMap() }.apply { remove(spuId); put(spuId, System.currentTimeMillis()) }
    }

    /** Newest first. */
    @Synchronized
    fun list(userId: Long): List<Pair<Long, Long>> = views[userId].orEmpty().entries.map { it.key to it.value }.reversed()

    @Synchronized
    fun clean(userId: Long) { views.remove(userId) }
}

private val historyStores: MutableMap<MallServer, HistoryStore> = Collections.synchronizedMap(WeakHashMap())

val MallServer.historyStore: HistoryStore get() = historyStores.getOrPut(this) { HistoryStore(seed) }

/** Records that [userId] viewed product [spuId] (called by the product detail route). */
fun MallServer.recordHistory(userId: Long, spuId: Long) = historyStore.record(userId, spuId)

fun MallServer.registerHistoryRoutes() {
    val store = historyStore
    val products = seed["products"]!!.jsonArray.map { it.jsonObject }.associateBy { it["id"]!!.jsonPrimitive.long }
    route("GET", "/app/history/page") {
        val pageNo = (query["pageNo"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val pageSize = (query["pageSize"]?.toIntOrNull() ?: 10).coerceIn(1, 50)
        store.list(userId).mapNotNull { (spuId, time) ->
            val p = products[spuId] ?: return@mapNotNull null
            mapOf(
                "spuId" to spuId, "spuName" to p["name"]!!.jsonPrimitive.content, "price" to p["price"]!!.jsonPrimitive.long,
                "picUrl" to picUrl(p["color"]?.jsonPrimitive?.contentOrNull), "browseTime" to time,
            )
        }.drop((pageNo - 1) * pageSize).take(pageSize)
    }
    route("POST", "/app/history/clean") { store.clean(userId); true }
}
