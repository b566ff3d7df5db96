package com.lornenor.app.navigation

/** 主 Tab 的线性图标。 */
enum class TabIcon { COMPASS, LAYERS, BAG, USER }

/** 主 Tab：标题与图标。 */
data class TabSpec(val label: String, val icon: TabIcon)
