/*
 * Product detail as returned by getSpuDetail, with its SKUs and each SKU's property and value
 * pairs. The id fields have no default, so a body missing any of them fails to decode. SKU price
 * and stock are nullable, while the product-level ones default to 0.
 */
package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/** 商品详情；金额单位为分。 */
@Serializable
data class ProductSpuDetailDto(
    val id: Long,
    val name: String = "",
    val introduction: String? = null,
    val description: String? = null,
    val picUrl: String? = null,
    val sliderPicUrls: List<String> = emptyList(),
    val price: Int = 0,
    val marketPrice: Int? = null,
    val stock: Int = 0,
    val salesCount: Int = 0,
    val specType: Boolean = false,
    val supplierName: String? = null,
    val skus: List<ProductSkuDto> = emptyList(),
)

@Serializable
data class ProductSkuDto(
    val id: Long,
    val price: Int? = null,
    val stock: Int? = null,
    val picUrl: String? = null,
    val properties: List<ProductSkuPropertyDto> = emptyList(),
)

@Serializable
data class ProductSkuPropertyDto(
    val propertyId: Long,
    val propertyName: String = "",
    val valueId: Long,
    val valueName: String = "",
)
