/*
 * Renders the muted "再想想" caption at default weight. Its RowScope receiver limits it to a Row's
 * content.
 */
package com.lornenor.app.feature.cart

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lornenor.app.core.designsystem.theme.inkMuted

@Composable
internal fun RowScope.RemindLabel() {
    Text("再想想", color = inkMuted)
}
