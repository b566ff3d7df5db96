package com.lornenor.app.core.model

/** 列表里的一件商品（SPU）；金额单位为分。 */
data class ProductSpu(
    val id: Long,
    val name: String,
    val introduction: String?,
    val categoryId: Long?,
    val picUrl: String?,
    val sliderPicUrls: List<String>,
    val price: Int,
    val marketPrice: Int?,
    val stock: Int,
    val salesCount: Int,
)
