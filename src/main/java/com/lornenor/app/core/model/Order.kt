/*
 * Models orders for display. OrderStatus maps the numeric status codes to labels, Order holds one
 * order with its lines, receiver and shipping fields, and the remaining classes carry per-status
 * counts and tracking data.
 */
package com.lornenor.app.core.model

/** 订单状态码（与「我的」页订单格子一致）。 */
object OrderStatus {
    const val UNPAID = 0
    const val UNDELIVERED = 10
    const val DELIVERED = 20
    const val UNCOMMENTED = 30
    const val COMPLETED = 40

    /**
     * Any code outside the five constants, such as 50, maps to the unknown-status label instead of
     * failing.
     */
    fun label(status: Int): String = when (status) {
        UNPAID -> "待付款"
        UNDELIVERED -> "待发货"
        DELIVERED -> "待收货"
        UNCOMMENTED -> "待评价"
        COMPLETED -> "已完成"
        else -> "未知状态"
    }
}

/** 订单；金额单位为分。 */
data class Order(
    val id: Long,
    val no: String,
    val status: Int,
    val payOrderId: Long,
    val items: List<OrderItem>,
    val totalPrice: Long,
    val deliveryPrice: Long,
    val discountPrice: Long,
    val payPrice: Long,
    val receiverName: String,
    val receiverMobile: String,
    val receiverAddress: String,
    val createTime: Long,
    val expressName: String?,
    val expressNo: String?,
) {
    /**
     * Counts total units, not lines: two lines with counts 2 and 3 give 5, and no items give 0.
     */
    val itemCount: Int get() = items.sumOf { it.count }
}

/** 订单中的一行商品；price 为单价（分）。 */
data class OrderItem(
    val id: Long,
    val name: String,
    val picUrl: String,
    val price: Long,
    val count: Int,
)

/** 「我的」页各状态订单数量。 */
data class OrderCount(
    val unpaid: Long = 0,
    val undelivered: Long = 0,
    val delivered: Long = 0,
    val uncommented: Long = 0,
)

/** 物流信息与轨迹（新的在前）。 */
data class OrderExpress(
    val expressName: String,
    val expressNo: String,
    val traces: List<ExpressTrace>,
)

data class ExpressTrace(
    val time: Long,
    val content: String,
)
