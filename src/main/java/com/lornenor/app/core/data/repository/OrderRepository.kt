package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.Order
import com.lornenor.app.core.model.OrderCount
import com.lornenor.app.core.model.OrderExpress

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
}
