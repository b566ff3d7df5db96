/*
 * Stand-in for the mall backend: DIY pages (home and user), banners by position and the member
 * card. seed.json "diyPages" holds the pages by type, "banners" the banners (position 1 home,
 * 2 mine tools, 3 member-card benefits, 4 member reward, 5 home feed ad), and "memberCard" the
 * coupon templates the card gives. Claiming the card takes those coupons for the user once; later
 * claims hand back the same coupons.
 */
package mallserver

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

fun MallServer.registerHomeRoutes() {
    val pages = seed["diyPages"]!!.jsonObject
    val banners = seed["banners"]!!.jsonArray.map { it.jsonObject }
    val cardTemplates = seed["memberCard"]!!.jsonObject["couponTemplateIds"]!!.jsonArray.map { it.jsonPrimitive.long }
    /** User id → the coupons the card gave. */
    val cardCoupons = ConcurrentHashMap<Long, List<HeldCoupon>>()

    route("GET", "/app/diy/page") {
        val type = query["type"]?.takeIf { it.isNotBlank() } ?: "home"
        pages[type] ?: throw Fail(404, "页面不存在")
    }

    route("GET", "/app/banner/list") {
        val position = query["position"]?.toIntOrNull() ?: throw Fail(400, "缺少参数 position")
        banners.filter { it["position"]!!.jsonPrimitive.int == position }.map { b -> b.filterKeys { it != "position" } }
    }

    route("POST", "/app/member-card/claim") {
        val user = userId
        cardCoupons.computeIfAbsent(user) { cardTemplates.map { couponStore.take(user, it) } }.map { it.toMap() }
    }
}
