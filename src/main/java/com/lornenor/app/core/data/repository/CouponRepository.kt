package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.Coupon

interface CouponRepository {
    /** 按状态（1 未使用，2 已使用，3 已过期）查询当前用户的优惠券。 */
    suspend fun getCoupons(status: Int): Result<List<Coupon>>

    /** 可用（未使用）优惠券张数。 */
    suspend fun getUnusedCount(): Result<Int>

    /** 领取一张模板券。 */
    suspend fun takeCoupon(templateId: Long): Result<Unit>
}
