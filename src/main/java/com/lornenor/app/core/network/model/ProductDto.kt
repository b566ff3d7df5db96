package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/** 商品分类。 */
@Serializable
data class ProductCategoryDto(
    val id: Long,
    val parentId: Long = 0L,
    val name: String = "",
    val picUrl: String? = null,
)

/** 商品 SPU 列表项；金额单位为分。 */
@Serializable
data class ProductSpuDto(
    val id: Long,
    val name: String = "",
    val introduction: String? = null,
    val categoryId: Long? = null,
    val picUrl: String? = null,
    val sliderPicUrls: List<String> = emptyList(),
    val price: Int = 0,
    val marketPrice: Int? = null,
    val stock: Int = 0,
    val salesCount: Int = 0,
)

/** 商品分页：本页 list 与总数 total。 */
@Serializable
data class ProductSpuPageDto(
    val list: List<ProductSpuDto> = emptyList(),
    val total: Long = 0L,
)
