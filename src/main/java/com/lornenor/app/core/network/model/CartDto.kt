package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/** 加入购物车：SKU 与数量。 */
@Serializable
data class CartAddRequest(
    val skuId: Long,
    val count: Int,
)
