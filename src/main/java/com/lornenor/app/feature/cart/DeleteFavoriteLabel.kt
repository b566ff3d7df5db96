/*
 * Shows the bold 16sp "删除藏品" heading in the ink colour. Unlike the cart labels, it needs no Row
 * scope and can be placed anywhere.
 */
package com.lornenor.app.feature.cart

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.lornenor.app.core.designsystem.theme.ink

@Composable
internal fun DeleteFavoriteLabel() {
    Text(
        text = "删除藏品",
        color = ink,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}
