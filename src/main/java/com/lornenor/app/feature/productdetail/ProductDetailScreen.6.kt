/*
 * Renders a rounded card on the product detail screen with two rows: the chosen specification and
 * the delivery status. CellGroup builds each row's text from ProductDetailUiState and hands it to
 * SpecCell. SpecCell lays out a title, a one-line value and a trailing arrow, and adds a tap
 * handler only when it is given one. Spec taps always reach onSpecClick, while delivery taps reach
 * onDeliveryClick only in the states that still need a location.
 */
package com.lornenor.app.feature.productdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornenor.app.core.designsystem.theme.BorderLine
import com.lornenor.app.core.designsystem.theme.Ink
import com.lornenor.app.core.designsystem.theme.InkFaint
import com.lornenor.app.core.designsystem.theme.InkMuted
import com.lornenor.app.core.designsystem.theme.NeutralWhite

@Composable
private fun CellGroup(
    state: ProductDetailUiState,
    onSpecClick: () -> Unit,
    onDeliveryClick: () -> Unit
) {
    // With no detail loaded, the whole card is skipped and nothing is drawn.
    val detail = state.detail ?: return
    // The count never drops below one, so an empty sku list still reads as 1 option, while 3 skus
    // read as 3.
    val skuCount = detail.skus.size.coerceAtLeast(1)
    val specValue = if (state.isMultiSpec) "已选：${state.specSummary}（共 $skuCount 款可选）"
    else "默认规格（共 $skuCount 款可选）"
    // The when has no else branch, so as an expression it must cover every DeliveryState, and a
    // new state needs its own text here before the code compiles.
    val deliveryText = when (val d = state.delivery) {
        is DeliveryState.Resolved -> "送至 ${d.area} · 预计明日送达"
        DeliveryState.NeedLocation -> "点击获取当前位置"
        DeliveryState.Loading -> "正在获取位置…"
        DeliveryState.Denied -> "未开启定位，点击获取位置"
        DeliveryState.Failed -> "定位失败，点击重新定位"
    }

    // Clipping comes before the background so the white fill takes the rounded corners, and the
    // border reuses the same 18dp shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(NeutralWhite)
            .border(1.dp, BorderLine, RoundedCornerShape(18.dp))
    ) {
        // Only the second cell draws a divider, placed above itself, so exactly one line separates
        // the two rows.
        SpecCell(
            title = "规格",
            value = specValue,
            showDivider = false,
            onClick = onSpecClick
        )
        // Delivery is only clickable while a location still has to be obtained
        SpecCell(
            title = "配送",
            value = deliveryText,
            showDivider = true,
            onClick = if (state.delivery == DeliveryState.NeedLocation ||
                    state.delivery == DeliveryState.Denied ||
                    state.delivery == DeliveryState.Failed
                ) onDeliveryClick else null
        )
    }
}

@Composable
private fun SpecCell(
    title: String,
    value: String,
    showDivider: Boolean,
    onClick: (() -> Unit)?
) {
    Column {
        if (showDivider) {
            HorizontalDivider(color = BorderLine, thickness = 1.dp)
        }
        // Clickable is applied before padding, so the padded area is part of the tap target; with
        // a null onClick the row gets no click handling.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
                .padding(horizontal = 15.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The fixed title width keeps both values starting at the same x position.
            Text(
                text = title,
                modifier = Modifier.width(38.dp),
                color = InkMuted,
                fontSize = 12.5.sp
            )
            // Weight takes the leftover row width, so a long summary is cut with an ellipsis and
            // the arrow stays at the end.
            Text(
                text = value,
                modifier = Modifier.weight(1f),
                color = Ink,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The arrow is decorative, with no content description, and it is shown even when the
            // row cannot be clicked.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = InkFaint
            )
        }
    }
}
