/*
 * Stand-in for the mall backend: orders per user and their status flow
 * 0 待付款 → 10 待发货 (paid) → 20 待收货 (shipped, logistics traces made) → 30 待评价 (receipt
 * confirmed) → 40 已完成 (commented). Orders are kept in memory per server.
 * Other stand-in files create and pay orders through [orderStore] (`createOrder`, `markPaid`);
 * since no shop operator exists here, `/admin/order/...` creates, pays and ships orders for tests.
 * Seed "orders" are loaded as they stand there, their lines priced from the seed products.
 */
package mallserver

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

/** One item line of an order; [price] is the unit price in fen. */
class OrderLine(val name: String, val picUrl: String, val price: Long, val count: Int, val spuId: Long? = null, val skuId: Long? = null)

class StoredOrder(
    val id: Long,
    val no: String,
    val userId: Long,
    val payOrderId: Long,
    val lines: List<OrderLine>,
    val deliveryPrice: Long,
    val discountPrice: Long,
    val receiverName: String,
    val receiverMobile: String,
    val receiverAddress: String,
    val createTime: Long,
) {
    var status = OrderStore.UNPAID
    var payTime: Long? = null
    var expressName: String? = null
    var expressNo: String? = null
    val traces = mutableListOf<Pair<Long, String>>()
    var commentScore: Int? = null
    var commentContent: String? = null

    val totalPrice: Long get() = lines.sumOf { it.price * it.count }
    val payPrice: Long get() = (totalPrice + deliveryPrice - discountPrice).coerceAtLeast(0)

    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id, "no" to no, "status" to status, "payOrderId" to payOrderId,
        "items" to lines.mapIndexed { i, l ->
            mapOf("id" to id * 100 + i + 1, "spuId" to l.spuId, "skuId" to l.skuId, "spuName" to l.name,
                "picUrl" to l.picUrl, "price" to l.price, "count" to l.count)
        },
        "totalPrice" to totalPrice, "deliveryPrice" to deliveryPrice, "discountPrice" to discountPrice,
        "payPrice" to payPrice, "receiverName" to receiverName, "receiverMobile" to receiverMobile,
        "receiverAddress" to receiverAddress, "createTime" to createTime, "payTime" to payTime,
        "expressName" to expressName, "expressNo" to expressNo,
        "commentScore" to commentScore, "commentContent" to commentContent,
    )
}

class OrderStore {
    private val orders = LinkedHashMap<Long, StoredOrder>()
    private var nextId = 1L
    private var nextPayOrderId = 9001L

    @Synchronized
    fun createOrder(
        userId: Long,
        lines: List<OrderLine>,
        receiverName: String = "",
        receiverMobile: String = "",
        receiverAddress: String = "",
        deliveryPrice: Long = 0,
        discountPrice: Long = 0,
    ): StoredOrder {
        if (lines.isEmpty()) throw Fail(400, "订单商品不能为空")
        if (lines.any { it.count <= 0 || it.price < 0 }) throw Fail(400, "商品数量或价格不正确")
        val now = System.currentTimeMillis()
        val id = nextId++
        val no = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date(now)) + "%06d".format(id)
        val order = StoredOrder(id, no, userId, nextPayOrderId++, lines, deliveryPrice, discountPrice,
            receiverName, receiverMobile, receiverAddress, now)
        orders[id] = order
        return order
    }

    /** Keeps [order] as it is (a seeded one); later orders take the ids after it. */
    @Synchronized
    fun add(order: StoredOrder) {
        orders[order.id] = order
        nextId = maxOf(nextId, order.id + 1)
        nextPayOrderId = maxOf(nextPayOrderId, order.payOrderId + 1)
    }

    @Synchronized
    fun find(orderId: Long): StoredOrder = orders[orderId] ?: throw Fail(404, "订单不存在")

    @Synchronized
    fun findByPayOrderId(payOrderId: Long): StoredOrder =
        orders.values.firstOrNull { it.payOrderId == payOrderId } ?: throw Fail(404, "支付单不存在")

    /** The user's own order; someone else's answers as not found. */
    @Synchronized
    fun own(userId: Long, orderId: Long): StoredOrder = find(orderId).takeIf { it.userId == userId } ?: throw Fail(404, "订单不存在")

    @Synchronized
    fun list(userId: Long, status: Int?): List<StoredOrder> =
        orders.values.filter { it.userId == userId && (status == null || it.status == status) }.sortedByDescending { it.id }

    /** 0 → 10; for the pay stand-in once the money is taken. */
    @Synchronized
    fun markPaid(orderId: Long): StoredOrder = find(orderId).apply {
        if (status != UNPAID) throw Fail(400, "订单不是待付款状态")
        status = UNDELIVERED
        payTime = System.currentTimeMillis()
    }

    /** 10 → 20; the logistics traces start here. */
    @Synchronized
    fun ship(orderId: Long, expressName: String?, expressNo: String?): StoredOrder = find(orderId).apply {
        if (status != UNDELIVERED) throw Fail(400, "订单不是待发货状态")
        val now = System.currentTimeMillis()
        this.expressName = expressName?.takeIf { it.isNotBlank() } ?: "顺丰速运"
        this.expressNo = expressNo?.takeIf { it.isNotBlank() } ?: "SF%010d".format(1_000_000_000L + id)
        status = DELIVERED
        traces += now to "商家已发货，包裹已出库"
        traces += now to "【${this.expressName}】已揽收，运单号 ${this.expressNo}"
    }

    /** 20 → 30 by the buyer. */
    @Synchronized
    fun receive(userId: Long, orderId: Long): StoredOrder = own(userId, orderId).apply {
        if (status != DELIVERED) throw Fail(400, "订单不是待收货状态")
        status = UNCOMMENTED
        traces += System.currentTimeMillis() to "已签收，签收人：${receiverName.ifBlank { "本人" }}"
    }

    /** 30 → 40 by the buyer, with a score of 1–5 and a text. */
    @Synchronized
    fun comment(userId: Long, orderId: Long, score: Int?, content: String?): StoredOrder = own(userId, orderId).apply {
        if (status != UNCOMMENTED) throw Fail(400, "订单不是待评价状态")
        if (score == null || score !in 1..5) throw Fail(400, "请选择评分")
        if (content.isNullOrBlank()) throw Fail(400, "请填写评价内容")
        commentScore = score
        commentContent = content.trim()
        status = COMPLETED
    }

    companion object {
        const val UNPAID = 0
        const val UNDELIVERED = 10
        const val DELIVERED = 20
        const val UNCOMMENTED = 30
        const val COMPLETED = 40
    }
}

private val orderStores: MutableMap<MallServer, OrderStore> = Collections.synchronizedMap(WeakHashMap())

/** This server's orders. */
val MallServer.orderStore: OrderStore get() = orderStores.getOrPut(this) { OrderStore() }

private fun Call.idParam(): Long = param("id").toLongOrNull() ?: throw Fail(400, "订单编号不正确")

private fun JsonObject.str(key: String): String = this[key]?.jsonPrimitive?.content.orEmpty()

/** An order of seed "orders": its status, express and traces as the seed gives them. */
private fun MallServer.seededOrder(o: JsonObject): StoredOrder {
    fun long(key: String) = o[key]?.jsonPrimitive?.longOrNull
    val lines = o["items"]!!.jsonArray.map { it.jsonObject }.map { item ->
        orderLine(skuStore.skusOf(item["spuId"]!!.jsonPrimitive.long).first(), item["count"]!!.jsonPrimitive.int)
    }
    return StoredOrder(long("id")!!, o.str("no"), long("userId")!!, long("payOrderId")!!, lines, long("deliveryPrice") ?: 0, 0,
        o.str("receiverName"), o.str("receiverMobile"), o.str("receiverAddress"), long("createTime")!!).apply {
        status = o["status"]!!.jsonPrimitive.int
        payTime = long("payTime")
        expressName = o["expressName"]?.jsonPrimitive?.content
        expressNo = o["expressNo"]?.jsonPrimitive?.content
        o["traces"]?.jsonArray?.map { it.jsonObject }?.forEach { traces += it["time"]!!.jsonPrimitive.long to it.str("content") }
    }
}

fun MallServer.registerOrderRoutes() {
    val store = orderStore
    seed["orders"]?.jsonArray?.forEach { store.add(seededOrder(it.jsonObject)) }

    // Fixed paths first: "/app/order/{id}" would match "page" and "count" too.
    route("GET", "/app/order/page") {
        val status = query["status"]?.takeIf { it.isNotBlank() }?.let { it.toIntOrNull() ?: throw Fail(400, "状态不正确") }
        val pageNo = (query["pageNo"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val pageSize = (query["pageSize"]?.toIntOrNull() ?: 10).coerceIn(1, 50)
        val all = store.list(userId, status)
        mapOf("list" to all.drop((pageNo - 1) * pageSize).take(pageSize).map { it.toMap() }, "total" to all.size)
    }
    route("GET", "/app/order/count") {
        val mine = store.list(userId, null)
        fun count(s: Int) = mine.count { it.status == s }
        mapOf(
            "unpaid" to count(OrderStore.UNPAID),
            "undelivered" to count(OrderStore.UNDELIVERED),
            "delivered" to count(OrderStore.DELIVERED),
            "uncommented" to count(OrderStore.UNCOMMENTED),
        )
    }
    route("GET", "/app/order/{id}") { store.own(userId, idParam()).toMap() }
    route("POST", "/app/order/{id}/receive") { store.receive(userId, idParam()); true }
    route("GET", "/app/order/{id}/express") {
        val order = store.own(userId, idParam())
        if (order.expressNo == null) throw Fail(400, "订单尚未发货")
        mapOf(
            "expressName" to order.expressName,
            "expressNo" to order.expressNo,
            "traces" to order.traces.reversed().map { (time, content) -> mapOf("time" to time, "content" to content) },
        )
    }
    route("POST", "/app/order/{id}/comment") {
        store.comment(userId, idParam(), body["score"]?.jsonPrimitive?.intOrNull, body["content"]?.jsonPrimitive?.content)
        true
    }

    // Admin calls of the stand-in (no shop operator exists): create, pay and ship orders.
    route("POST", "/admin/order/create") {
        val lines = body["items"]?.jsonArray.orEmpty().map { it.jsonObject }.map {
            OrderLine(it.str("name"), it.str("picUrl"), it["price"]?.jsonPrimitive?.long ?: 0,
                it["count"]?.jsonPrimitive?.int ?: 0, it["spuId"]?.jsonPrimitive?.longOrNull, it["skuId"]?.jsonPrimitive?.longOrNull)
        }
        val owner = body["userId"]?.jsonPrimitive?.longOrNull ?: throw Fail(400, "缺少参数 userId")
        store.createOrder(owner, lines, body.str("receiverName"), body.str("receiverMobile"), body.str("receiverAddress"),
            body["deliveryPrice"]?.jsonPrimitive?.longOrNull ?: 0).toMap()
    }
    route("POST", "/admin/order/{id}/pay") { store.markPaid(idParam()).toMap() }
    route("POST", "/admin/order/{id}/ship") {
        store.ship(idParam(), body["expressName"]?.jsonPrimitive?.content, body["expressNo"]?.jsonPrimitive?.content).toMap()
    }
}
