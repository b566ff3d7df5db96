/*
 * Two stateless Compose controls for a product detail view: a quantity stepper and a selectable
 * spec chip. Neither keeps state; the caller owns the quantity and the selection and passes click
 * callbacks, so the display changes only when the parent recomposes with new arguments.
 */
package com.lornenor.app.feature.productdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.canvas
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.ink2
import com.lornenor.app.core.designsystem.theme.iris
import com.lornenor.app.core.designsystem.theme.irisSoft

/**
 * No bounds are enforced here, so limits such as a minimum of one must be applied by whoever
 * handles onMinus and onPlus.
 */
@Composable
private fun QuantityStepper(quantity: Int, onMinus: () -> Unit, onPlus: () -> Unit) {
    Row(
        modifier = Modifier
            .height(26.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(canvas)
            .border(1.dp, borderLine, RoundedCornerShape(8.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // fillMaxHeight makes the whole 26dp by 26dp cell tappable, not just the glyph.
        Box(
            modifier = Modifier.width(26.dp).fillMaxHeight().clickable(onClick = onMinus),
            contentAlignment = Alignment.Center,
        ) { Text("−", color = ink2, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
        Text(
            "$quantity",
            modifier = Modifier.width(26.dp), color = ink, fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
        )
        Box(
            modifier = Modifier.width(26.dp).fillMaxHeight().clickable(onClick = onPlus),
            contentAlignment = Alignment.Center,
        ) { Text("+", color = ink2, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
    }
}

@Composable
private fun SpecChip(label: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .height(34.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(if (selected) irisSoft else canvas)
            .border(if (selected) 1.5.dp else 1.dp, if (selected) iris else Color.Transparent,
                RoundedCornerShape(9.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = if (selected) iris else ink2, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
    }
}
