/*
 * Request and response bodies for the cart API. Every CartItemDto field has a default, so absent
 * fields decode instead of failing, and onShelf counts as true when it is missing.
 */
package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/** 加入购物车：SKU 与数量。 */
@Serializable
data class CartAddRequest(
    val skuId: Long,
    val count: Int,
)

/** 购物车条目；price 为单价（分），stock 为该 SKU 的库存。 */
@Serializable
data class CartItemDto(
    val id: Long = 0,
    val skuId: Long = 0,
    val spuId: Long = 0,
    val spuName: String = "",
    val picUrl: String? = null,
    val specText: String = "",
    val price: Long = 0,
    val stock: Int = 0,
    val count: Int = 0,
    val selected: Boolean = false,
    val onShelf: Boolean = true,
)

@Serializable
data class CartUpdateCountRequest(
    val id: Long,
    val count: Int,
)

/**
 * One request sets the same selected value on every id in ids.
 */
@Serializable
data class CartUpdateSelectedRequest(
    val ids: List<Long>,
    val selected: Boolean,
)
