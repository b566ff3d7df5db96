/*
 * Order shapes returned by OrderApi: one order with its items, a page of orders, counts per state
 * and express tracking, plus the comment request body. Every response field has a default, so a
 * missing field decodes to 0, empty text or an empty list rather than failing.
 */
package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderDto(
    val id: Long = 0,
    val no: String = "",
    val status: Int = 0,
    val payOrderId: Long = 0,
    val items: List<OrderItemDto> = emptyList(),
    val totalPrice: Long = 0,
    val deliveryPrice: Long = 0,
    val discountPrice: Long = 0,
    val payPrice: Long = 0,
    val receiverName: String = "",
    val receiverMobile: String = "",
    val receiverAddress: String = "",
    val createTime: Long = 0,
    val expressName: String? = null,
    val expressNo: String? = null,
)

@Serializable
data class OrderItemDto(
    val id: Long = 0,
    val spuName: String = "",
    val picUrl: String = "",
    val price: Long = 0,
    val count: Int = 0,
)

/**
 * list holds the orders of one page only, and total is a separate number sent alongside it.
 */
@Serializable
data class OrderPageDto(
    val list: List<OrderDto> = emptyList(),
    val total: Long = 0,
)

/**
 * One counter per order state; a counter missing from the body reads as 0.
 */
@Serializable
data class OrderCountDto(
    val unpaid: Long = 0,
    val undelivered: Long = 0,
    val delivered: Long = 0,
    val uncommented: Long = 0,
)

@Serializable
data class OrderExpressDto(
    val expressName: String = "",
    val expressNo: String = "",
    val traces: List<ExpressTraceDto> = emptyList(),
)

/**
 * time is a Long, and content is the text of one tracking step.
 */
@Serializable
data class ExpressTraceDto(
    val time: Long = 0,
    val content: String = "",
)

/** 订单评价：score 1–5，content 为评价文字。 */
@Serializable
data class OrderCommentRequest(
    val score: Int,
    val content: String,
)
