/*
 * Draws a full-width white top bar with a back arrow pinned to the start. The title is centered
 * across the whole bar, not in the space between the arrow and the end.
 */
package com.lornenor.app.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.TextPrimary

/** 通用顶栏：左侧返回，标题居中。 */
@Composable
fun MallTopBar(title: String, onBackClick: () -> Unit, modifier: Modifier = Modifier) {
    // The background comes before statusBarsPadding, so the white also fills behind the status
    // bar, and the 48dp height is measured below that inset.
    Box(
        modifier.fillMaxWidth().background(NeutralWhite).statusBarsPadding().height(48.dp),
    ) {
        IconButton(onClick = onBackClick, modifier = Modifier.align(Alignment.CenterStart)) {
            // The auto-mirrored arrow flips to point the other way in right-to-left layouts.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = TextPrimary)
        }
        Text(
            title,
            modifier = Modifier.align(Alignment.Center),
            color = TextPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
