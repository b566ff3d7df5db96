/*
 * Contract for orders across their life: listing, counts, detail, receipt, tracking, review, and
 * the checkout pair of settle and create. Checkout takes a CheckoutSource; settleOrder may omit
 * the address, while createOrder requires one.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.CheckoutSource
import com.lornenor.app.core.model.CreatedOrder
import com.lornenor.app.core.model.Order
import com.lornenor.app.core.model.OrderCount
import com.lornenor.app.core.model.OrderExpress
import com.lornenor.app.core.model.Settlement

/**
 * Every method returns a Result, so errors arrive as values instead of thrown exceptions.
 */
interface OrderRepository {
    /** 按状态分页查询订单（status 为 null 时查全部），新的在前。 */
    suspend fun getOrderPage(status: Int?, pageNo: Int, pageSize: Int): Result<List<Order>>

    /** 「我的」页订单格子的各状态数量。 */
    suspend fun getOrderCount(): Result<OrderCount>

    suspend fun getOrder(id: Long): Result<Order>

    /** 确认收货：待收货 → 待评价。 */
    suspend fun receiveOrder(id: Long): Result<Unit>

    /** 物流轨迹。 */
    suspend fun getExpress(id: Long): Result<OrderExpress>

    /** 评价订单：待评价 → 已完成。 */
    suspend fun commentOrder(id: Long, score: Int, content: String): Result<Unit>

    /** 结算预览；[addressId] 为空时后端带出默认地址。 */
    suspend fun settleOrder(source: CheckoutSource, addressId: Long?): Result<Settlement>

    /** 提交订单（待付款），返回订单与支付单 id。 */
    suspend fun createOrder(source: CheckoutSource, addressId: Long): Result<CreatedOrder>
}
