/*
 * Renders the bold, berry-coloured "删除" (delete) caption. Its RowScope receiver means it can only
 * be called inside a Row.
 */
package com.lornenor.app.feature.cart

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.lornenor.app.core.designsystem.theme.berry

@Composable
internal fun RowScope.DeleteLabel() {
    Text("删除", color = berry, fontWeight = FontWeight.SemiBold)
}
