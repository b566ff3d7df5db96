/*
 * Value type for one menu row. The icon, char and picUrl fields are optional, and bg
 * defaults to plumDeep.
 */
package com.lornenor.app.feature.mine

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.lornenor.app.core.designsystem.theme.plumDeep

internal data class MenuEntry(
    val title: String,
    val note: String,
    val url: String,
    val icon: ImageVector? = null,
    val char: String = "",
    val picUrl: String = "",
    val bg: Color = plumDeep,
)
