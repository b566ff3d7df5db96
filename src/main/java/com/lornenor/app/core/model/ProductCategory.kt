package com.lornenor.app.core.model

/** 商品分类；parentId 为 0 的是根分类。 */
data class ProductCategory(
    val id: Long,
    val parentId: Long,
    val name: String,
    val picUrl: String?,
)
