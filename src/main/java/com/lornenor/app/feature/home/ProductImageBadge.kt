/*
 * Draws a small rounded label badge in the design system's plum and champagne colours, pinned to
 * the top-left corner of the enclosing Box, such as a product image.
 */
package com.lornenor.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornenor.app.core.designsystem.theme.Champagne
import com.lornenor.app.core.designsystem.theme.PlumDeep

/**
 * Declared on BoxScope because align only exists there, so it must be called inside the Box it
 * should overlay.
 */
@Composable
fun BoxScope.ProductImageBadge() {
    // The first padding is applied before clip and background, so it acts as a transparent 6dp
    // margin from the corner; the second padding spaces the text inside the plum fill.
    Box(
        modifier = Modifier
            .align(Alignment.TopStart)
            .padding(6.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(PlumDeep)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // A 12sp line height over 10sp text keeps the badge short.
        Text(
            text = "编辑主推",
            color = Champagne,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 12.sp,
        )
    }
}
