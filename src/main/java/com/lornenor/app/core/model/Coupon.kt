package com.lornenor.app.core.model

import kotlinx.serialization.Serializable

/** 用户持有的一张优惠券；金额单位为分，时间为毫秒。status：1 未使用，2 已使用，3 已过期。 */
@Serializable
data class Coupon(
    val id: Long = 0,
    val name: String = "",
    val status: Int = 1,
    /** 1 满减（discountPrice），2 折扣（discountPercent，如 90 为 9 折）。 */
    val discountType: Int = 1,
    val discountPercent: Int? = null,
    val discountPrice: Int? = null,
    val usePrice: Int = 0,
    val validStartTime: Long? = null,
    val validEndTime: Long? = null,
)
