/*
 * Stand-in for the mall backend: product detail by id with its SKUs, spec properties and live
 * stock. A missing product answers code 404, an off-shelf one (seed "onShelf": false) code 410.
 * Products without seed "skus" sell as one default SKU (id spuId * 100) holding the product's
 * stock. A signed-in user's view is recorded in their browse history.
 */
package mallserver

import java.util.Collections
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

class Sku(val id: Long, val spuId: Long, val price: Int, var stock: Int, val spec: List<Pair<String, String>>)

class SkuStore(seed: JsonObject) {
    val products: Map<Long, JsonObject> = seed["products"]!!.jsonArray.map { it.jsonObject }
        .associateBy { it["id"]!!.jsonPrimitive.long }
    private val skus: Map<Long, Sku> = products.values.flatMap { p ->
        val spuId = p["id"]!!.jsonPrimitive.long
        p["skus"]?.jsonArray?.map { it.jsonObject }?.map { s ->
            Sku(s["id"]!!.jsonPrimitive.long, spuId, s["price"]!!.jsonPrimitive.int, s["stock"]!!.jsonPrimitive.int,
                s["spec"]!!.jsonObject.map { (k, v) -> k to v.jsonPrimitive.content })
        } ?: listOf(Sku(spuId * 100, spuId, p["price"]!!.jsonPrimitive.int, p["stock"]!!.jsonPrimitive.int, emptyList()))
    }.associateBy { it.id }

    fun sku(id: Long): Sku? = skus[id]
    fun skusOf(spuId: Long): List<Sku> = skus.values.filter { it.spuId == spuId }.sortedBy { it.id }
    fun onShelf(spuId: Long): Boolean = products[spuId]?.get("onShelf")?.jsonPrimitive?.booleanOrNull != false
}

private val skuStores: MutableMap<MallServer, SkuStore> = Collections.synchronizedMap(WeakHashMap())

val MallServer.skuStore: SkuStore get() = skuStores.getOrPut(this) { SkuStore(seed) }

fun MallServer.registerProductDetailRoutes() {
    val store = skuStore

    route("GET", "/app/product/spu/get-detail") {
        val id = query["id"]?.toLongOrNull() ?: throw Fail(400, "缺少参数 id")
        val p = store.products[id] ?: throw Fail(404, "商品不存在")
        if (!store.onShelf(id)) throw Fail(410, "商品已下架")
        userIdOrNull?.let { recordHistory(it, id) }
        val pic = picUrl(p["color"]?.jsonPrimitive?.contentOrNull)
        // Property and value ids follow the order they first appear in, so equal names share an id.
        val names = mutableListOf<String>()
        val values = mutableListOf<Pair<String, String>>()
        val skus = store.skusOf(id).map { s ->
            mapOf(
                "id" to s.id, "price" to s.price, "stock" to s.stock, "picUrl" to pic,
                "properties" to s.spec.map { (name, value) ->
                    if (name !in names) names += name
                    if (name to value !in values) values += name to value
                    mapOf(
                        "propertyId" to names.indexOf(name) + 1L, "propertyName" to name,
                        "valueId" to values.indexOf(name to value) + 1L, "valueName" to value,
                    )
                },
            )
        }
        mapOf(
            "id" to id, "name" to p["name"]?.jsonPrimitive?.content,
            "introduction" to p["introduction"]?.jsonPrimitive?.contentOrNull,
            "description" to p["description"]?.jsonPrimitive?.contentOrNull,
            "picUrl" to pic, "sliderPicUrls" to listOfNotNull(pic),
            "price" to store.skusOf(id).minOf { it.price },
            "marketPrice" to p["marketPrice"]?.jsonPrimitive?.intOrNull,
            "stock" to store.skusOf(id).sumOf { it.stock },
            "salesCount" to p["salesCount"]!!.jsonPrimitive.int,
            "specType" to names.isNotEmpty(),
            "supplierName" to p["supplierName"]?.jsonPrimitive?.contentOrNull,
            "skus" to skus,
        )
    }
}
