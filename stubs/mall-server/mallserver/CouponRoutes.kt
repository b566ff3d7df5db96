/*
 * Stand-in for the mall backend: coupons per user. Coupon templates and the coupons each seeded
 * user holds come from seed.json "coupons"; taking a template gives the user a coupon valid from now
 * for the template's validDays (0 = no end). A coupon's status is worked out on each read:
 * 1 未使用, 2 已使用 (used), 3 已过期 (end time passed).
 */
package mallserver

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

class HeldCoupon(val id: Long, val userId: Long, val template: JsonObject, val validStartTime: Long, val validEndTime: Long?, var useTime: Long? = null) {
    fun status(now: Long = System.currentTimeMillis()): Int = when {
        useTime != null -> CouponStore.USED
        validEndTime != null && validEndTime < now -> CouponStore.EXPIRED
        else -> CouponStore.UNUSED
    }

    fun toMap(): Map<String, Any?> = template.filterKeys { it != "id" && it != "validDays" } + mapOf(
        "id" to id, "templateId" to template["id"], "status" to status(),
        "validStartTime" to validStartTime, "validEndTime" to validEndTime, "useTime" to useTime,
    )
}

class CouponStore(seed: JsonObject) {
    val templates: Map<Long, JsonObject> = seed["coupons"]!!.jsonObject["templates"]!!.jsonArray
        .map { it.jsonObject }.associateBy { it["id"]!!.jsonPrimitive.long }
    private val coupons = Collections.synchronizedList(mutableListOf<HeldCoupon>())
    private val nextId = AtomicLong(1)

    init {
        seed["coupons"]!!.jsonObject["held"]!!.jsonArray.map { it.jsonObject }.forEach { h ->
            val coupon = take(h["userId"]!!.jsonPrimitive.long, h["templateId"]!!.jsonPrimitive.long, h["validEndTime"]?.jsonPrimitive?.longOrNull)
            if (h["used"]?.jsonPrimitive?.boolean == true) coupon.useTime = coupon.validStartTime
        }
    }

    /** Gives [userId] a coupon of template [templateId], ending at [endTime] or after the template's validDays. */
    fun take(userId: Long, templateId: Long, endTime: Long? = null): HeldCoupon {
        val template = templates[templateId] ?: throw Fail(404, "优惠券不存在")
        val now = System.currentTimeMillis()
        val days = template["validDays"]?.jsonPrimitive?.long ?: 0
        return HeldCoupon(nextId.getAndIncrement(), userId, template, now, endTime ?: if (days > 0) now + days * DAY_MS else null)
            .also { coupons += it }
    }

    fun list(userId: Long, status: Int?): List<HeldCoupon> = synchronized(coupons) {
        coupons.filter { it.userId == userId && (status == null || it.status() == status) }.sortedByDescending { it.id }
    }

    companion object {
        const val UNUSED = 1
        const val USED = 2
        const val EXPIRED = 3
        private const val DAY_MS = 24 * 3600 * 1000L
    }
}

private val couponStores: MutableMap<MallServer, CouponStore> = Collections.synchronizedMap(WeakHashMap())

/** This server's coupons. */
val MallServer.couponStore: CouponStore get() = couponStores.getOrPut(this) { CouponStore(seed) }

fun MallServer.registerCouponRoutes() {
    val store = couponStore
    route("GET", "/app/coupon/list") {
        val status = query["status"]?.takeIf { it.isNotBlank() }?.let { it.toIntOrNull() ?: throw Fail(400, "状态不正确") }
        store.list(userId, status).map { it.toMap() }
    }
    route("GET", "/app/coupon/count") { store.list(userId, CouponStore.UNUSED).size }
    route("POST", "/app/coupon/take") {
        val templateId = body["templateId"]?.jsonPrimitive?.longOrNull ?: throw Fail(400, "缺少参数 templateId")
        store.take(userId, templateId).id
    }
}
