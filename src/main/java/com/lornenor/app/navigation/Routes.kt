/*
 * Builds the route strings the nav graph matches. Ids go into path segments, and optional values
 * go through query. query drops null pairs, joins the rest with '&' and adds '?' only if any
 * remain. So goodsList(null, 5) gives "goods-list?categoryId=5" and orderList(null) gives
 * "order-list". Free text (keyword, fail and both ycWeb values) is Uri.encode'd once; numbers are
 * not.
 */
package com.lornenor.app.navigation

import android.net.Uri
import com.lornenor.app.core.model.ProtocolType

/** 路由路径构造：与 AppNavHost 中注册的路由模式一一对应；可能含保留字符的值编码一次。 */
object Routes {
    fun productDetail(spuId: Long) = "product/$spuId"

    fun goodsList(keyword: String?, categoryId: Long?): String =
        "goods-list" + query("keyword" to keyword?.let(Uri::encode), "categoryId" to categoryId?.toString())

    fun checkoutBuyNow(skuId: Long, count: Int) = "checkout?skuId=$skuId&count=$count"

    /**
     * Ids are joined with commas, so [1, 2] gives "checkout?cartIds=1,2" and an empty list gives
     * "checkout?cartIds=".
     */
    fun checkoutCart(cartIds: List<Long>) = "checkout?cartIds=${cartIds.joinToString(",")}"

    /** 参数顺序与订单详情的 onPay(orderId, payOrderId) 一致；路径是 pay/{payOrderId}/{orderId}。 */
    fun pay(orderId: Long, payOrderId: Long) = "pay/$payOrderId/$orderId"

    fun payResult(payOrderId: Long, orderId: Long, fail: String? = null) =
        "pay-result/$payOrderId/$orderId" + query("fail" to fail?.let(Uri::encode))

    fun orderList(status: Int?) = "order-list" + query("status" to status?.toString())

    fun orderDetail(orderId: Long) = "order-detail/$orderId"

    fun express(orderId: Long) = "express/$orderId"

    fun comment(orderId: Long) = "comment/$orderId"

    /**
     * A null id gives plain "address-edit".
     */
    fun addressEdit(id: Long?) = "address-edit" + query("id" to id?.toString())

    fun protocol(type: ProtocolType) = "protocol/${type.name}"

    fun ycWeb(title: String, url: String) = "yc/web?title=${Uri.encode(title)}&url=${Uri.encode(url)}"

    private fun query(vararg pairs: Pair<String, String?>): String =
        pairs.filter { it.second != null }.joinToString("&") { "${it.first}=${it.second}" }
            .let { if (it.isEmpty()) "" else "?$it" }
}
