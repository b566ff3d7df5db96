package com.lornenor.app.core.model

/** 商品详情（SPU + 全部 SKU）；金额单位为分，description 为 HTML。 */
data class ProductSpuDetail(
    val id: Long,
    val name: String,
    val introduction: String?,
    val description: String?,
    val picUrl: String?,
    val sliderPicUrls: List<String>,
    val price: Int,
    val marketPrice: Int?,
    val stock: Int,
    val salesCount: Int,
    /** true 为多规格。 */
    val specType: Boolean,
    val supplierName: String?,
    val skus: List<ProductSku>,
)
