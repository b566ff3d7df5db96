/*
 * Holds the checkout models: the priced settlement preview and its lines, how checkout was
 * started, and the order it creates. Every CheckoutSource field defaults to null, so the type does
 * not itself force a choice between skuId with count and cartIds.
 */
package com.lornenor.app.core.model

/** 结算预览：商品、收货地址（无地址为 null）与后端算好的金额（分）。 */
data class Settlement(
    val items: List<SettlementItem>,
    val address: Address?,
    val totalPrice: Long,
    val deliveryPrice: Long,
    val discountPrice: Long,
    val payPrice: Long,
)

data class SettlementItem(
    val skuId: Long,
    val name: String,
    val picUrl: String?,
    val specText: String,
    val price: Long,
    val count: Int,
)

/** 结算的来源：立即购买（skuId + count）或购物车条目 id。 */
data class CheckoutSource(
    val skuId: Long? = null,
    val count: Int? = null,
    val cartIds: List<Long>? = null,
)

/** 新建的订单及其支付单。 */
data class CreatedOrder(
    val orderId: Long,
    val payOrderId: Long,
)
