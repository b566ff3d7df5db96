/*
 * Two small arrow icons for the mine pages: a clickable back arrow for top bars and a
 * non-clickable forward arrow at the end of list rows. The auto-mirrored icons flip in
 * right-to-left layouts.
 */
package com.lornenor.app.feature.mine

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lornenor.app.core.designsystem.theme.ChevronGray
import com.lornenor.app.core.designsystem.theme.TextPrimary

/** 顶栏返回箭头。 */
@Composable
internal fun BackChevron(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // The 32dp size bounds the touch target around the icon.
    IconButton(onClick = onBack, modifier = modifier.size(32.dp)) {
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "返回", tint = TextPrimary)
    }
}

/** 列表行尾的前进箭头。 */
@Composable
internal fun ForwardChevron() {
    // A null description marks the arrow as decorative for accessibility.
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = ChevronGray, modifier = Modifier.size(18.dp))
}
