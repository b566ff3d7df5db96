package com.lornenor.app.core.model

/** 购物车中的一行；price 为单价（分），stock 为可买上限。 */
data class CartItem(
    val id: Long,
    val skuId: Long,
    val spuId: Long,
    val name: String,
    val picUrl: String?,
    val specText: String,
    val price: Long,
    val stock: Int,
    val count: Int,
    val selected: Boolean,
    val onShelf: Boolean,
)
