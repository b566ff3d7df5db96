/*
 * Draws a private round tappable control for the product detail screen: a 36 dp circle with a
 * mostly opaque white fill and a thin outline, centering either a tinted 18 dp icon or whatever
 * content the caller passes.
 */
package com.lornenor.app.feature.productdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.neutralWhite

// A round button with a border that shows either an icon or custom content.
@Composable
private fun CircleIconButton(
    vector: ImageVector?,
    contentDescription: String?,
    onClick: () -> Unit,
    content: @Composable () -> Unit = {},
) {
    // Clipping comes before the background and clickable so the fill and press indication are
    // drawn only inside the circle.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(neutralWhite.copy(alpha = 0.9f))
            .border(1.dp, borderLine, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A non-null vector always wins, so content is ignored whenever both are given.
        if (vector != null) {
            Icon(
                imageVector = vector,
                contentDescription = contentDescription,
                modifier = Modifier.size(18.dp),
                tint = ink,
            )
        } else {
            // contentDescription is not used on this path, and with the default empty content the
            // circle shows nothing.
            content()
        }
    }
}
