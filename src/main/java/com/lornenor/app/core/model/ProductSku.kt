package com.lornenor.app.core.model

/** 商品的一个 SKU；properties 为它在各规格上的取值（单规格商品为空）。 */
data class ProductSku(
    val id: Long,
    val price: Int?,
    val stock: Int?,
    val picUrl: String?,
    val properties: List<ProductSkuProperty>?,
)

/** SKU 在一个规格（propertyId/propertyName）上的取值（valueId/valueName）。 */
data class ProductSkuProperty(
    val propertyId: Long,
    val propertyName: String,
    val valueId: Long,
    val valueName: String,
)
