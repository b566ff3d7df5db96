/*
 * Lists the four scenes, each with a key and display name.
 */
package com.lornenor.app.feature.catalog

/** 场馆，用于给商品分类分组。 */
enum class Scene(
    val key: String,
    val displayName: String,
) {
    BEAUTY("beauty", "悦己美护"),
    TECH("tech", "智趣科技"),
    LIVING("living", "烟火餐居"),
    STYLE("style", "摩登行旅"),
}
