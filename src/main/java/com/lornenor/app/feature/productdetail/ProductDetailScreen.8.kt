/*
 * Builds two private pieces of the product detail screen: a vector back chevron and a bottom
 * action bar. The chevron scales its points to whatever size its modifier gives the canvas. The
 * bar holds no state. It forwards each tap to the callback its caller passed in, with two icon
 * entries on the left and two weighted action buttons filling the rest of the row.
 */
package com.lornenor.app.feature.productdetail

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HeadsetMic
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornenor.app.core.designsystem.theme.BorderLine
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PlumDeep

// Left-pointing chevron drawn as a rounded stroke on a canvas.
@Composable
private fun BackChevron(modifier: Modifier = Modifier, color: Color = Color.White) {
    Canvas(modifier = modifier) {
        val w = size.width
        // The stroke width is converted from dp to pixels, so the line stays the same thickness at
        // any density while the points follow the canvas size.
        val stroke = 2.2.dp.toPx()
        val path = Path().apply {
            // Points are fractions of the canvas. On a 100×100 px canvas they are (62,24), (34,50)
            // and (62,76), which puts the tip at the left-middle with both arms reaching back to
            // the right.
            moveTo(w * 0.62f, size.height * 0.24f)
            lineTo(w * 0.34f, size.height * 0.50f)
            lineTo(w * 0.62f, size.height * 0.76f)
        }
        // Round caps and joins soften the two line ends and the tip.
        drawPath(path, color, style = Stroke(stroke, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

/**
 * Stateless bar that routes each tap to one of four caller-supplied callbacks.
 */
@Composable
private fun BottomBar(
    onCartClick: () -> Unit,
    onAddToCartClick: () -> Unit,
    onCheckoutClick: () -> Unit,
    onServiceClick: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().background(NeutralWhite)) {
        HorizontalDivider(thickness = 1.dp, color = BorderLine)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 14.dp, end = 14.dp, top = 10.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BottomBarIcon(Icons.Outlined.HeadsetMic, "客服", onServiceClick)
            BottomBarIcon(Icons.Outlined.ShoppingBag, "备购", onCartClick)
            // Weights 1 and 1.15 split the width left after the icons and gaps. With 230 dp left,
            // this gives about 107 dp and 123 dp.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(44.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(NeutralWhite)
                    .border(1.5.dp, PlumDeep, RoundedCornerShape(14.dp))
                    .clickable(onClick = onAddToCartClick),
                contentAlignment = Alignment.Center,
            ) {
                Text("加入备购", color = PlumDeep, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            // Filled counterpart of the outlined button, with the background and text colours
            // swapped.
            Box(
                modifier = Modifier
                    .weight(1.15f)
                    .height(44.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(PlumDeep)
                    .clickable(onClick = onCheckoutClick),
                contentAlignment = Alignment.Center,
            ) {
                Text("立即结算", color = NeutralWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
