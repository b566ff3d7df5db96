package com.lornenor.app.feature.catalog

/** 商品分类及其所属场馆。 */
data class SceneCategory(
    val id: Long,
    val backendName: String,
    val displayName: String,
    val scene: Scene,
)
