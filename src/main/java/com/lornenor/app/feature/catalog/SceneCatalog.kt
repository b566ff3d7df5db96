/*
 * Holds a fixed table that maps backend category ids to local display names and scenes, and
 * answers lookups by id or by scene. Every lookup scans the list linearly. `channelNames` and
 * `ofScene` keep the table's order, so reordering the entries changes the order of what callers
 * display.
 */
package com.lornenor.app.feature.catalog

/** 场馆与商品分类的静态映射。 */
object SceneCatalog {

    /**
     * Entry order here sets the order of `channelNames` and `ofScene` results. Ids must be unique,
     * since `find` returns the first match.
     */
    val categories: List<SceneCategory> = listOf(
        SceneCategory(id = 1824004086966484994L, backendName = "美妆护肤", displayName = "肌研妆容", scene = Scene.BEAUTY),
        SceneCategory(id = 1942431078912389122L, backendName = "个护日清", displayName = "香氛理护", scene = Scene.BEAUTY),
        SceneCategory(id = 1824004801784938497L, backendName = "家用电器", displayName = "宅家小电", scene = Scene.TECH),
        SceneCategory(id = 1839174554014818306L, backendName = "智能数码", displayName = "声影潮电", scene = Scene.TECH),
        SceneCategory(id = 1824005664117063682L, backendName = "电脑办公", displayName = "桌搭文具", scene = Scene.TECH),
        SceneCategory(id = 1824003640956780546L, backendName = "手机通讯", displayName = "随充快配", scene = Scene.TECH),
        SceneCategory(id = 1824006289978523649L, backendName = "厨具", displayName = "食光厨器", scene = Scene.LIVING),
        SceneCategory(id = 1935234018238865409L, backendName = "食品酒饮", displayName = "茶点风味", scene = Scene.LIVING),
        SceneCategory(id = 1955498106416758786L, backendName = "家居日用", displayName = "栖居布艺", scene = Scene.LIVING),
        SceneCategory(id = 1824005797693063170L, backendName = "箱包", displayName = "轻旅包袋", scene = Scene.STYLE),
        SceneCategory(id = 2059462830977810434L, backendName = "潮流奢品", displayName = "风尚穿搭", scene = Scene.STYLE),
        SceneCategory(id = 1824005974420062210L, backendName = "钟表", displayName = "时计饰物", scene = Scene.STYLE),
    )

    /** 分类展示名列表，顺序同 categories。 */
    val channelNames: List<String> = categories.map { it.displayName }

    /**
     * Returns null when the id is not in the table.
     */
    fun find(categoryId: Long): SceneCategory? = categories.find { it.id == categoryId }

    /** 按分类 id 取本地展示名，找不到时用 fallbackName。 */
    fun displayNameOf(categoryId: Long?, fallbackName: String): String =
        categoryId?.let { find(it)?.displayName } ?: fallbackName

    /**
     * A null scene means all scenes and returns the whole table in its original order.
     */
    fun ofScene(scene: Scene?): List<SceneCategory> =
        if (scene == null) categories else categories.filter { it.scene == scene }

    /**
     * Null when the id is null or not in the table.
     */
    fun sceneOf(categoryId: Long?): Scene? =
        categoryId?.let { find(it)?.scene }

    /**
     * These fixed labels stand for the unfiltered choices and have no entries in `categories`.
     */
    const val ALL_CHANNEL_LABEL = "全部发现"
    const val ALL_SCENES_LABEL = "全部场馆"
    const val ALL_CATEGORIES_LABEL = "全部"
}
