/*
 * Draws one tappable entry: a fixed-width column with a tinted icon stacked over a small caption,
 * where a tap anywhere on the column runs the given action.
 */
package com.lornenor.app.feature.productdetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornenor.app.core.designsystem.theme.ink2
import com.lornenor.app.core.designsystem.theme.inkMuted

// A column with an icon and a small caption that runs a click action.
@Composable
private fun BottomBarIcon(vector: ImageVector, label: String, onClick: () -> Unit) {
    // The fixed 44 dp width keeps every entry the same size whatever the caption length, and the
    // tap area covers that whole column.
    Column(
        modifier = Modifier
            .width(44.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The label is also the content description, so screen readers announce the caption's
        // text.
        Icon(vector, contentDescription = label, tint = ink2, modifier = Modifier.size(20.dp))
        // Long labels are not cut off here, so they wrap within the 44 dp width.
        Text(label, color = inkMuted, fontSize = 10.sp)
    }
}
