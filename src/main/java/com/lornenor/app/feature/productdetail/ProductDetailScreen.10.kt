/*
 * Renders the spec-selection bottom sheet for a product from a ProductDetailUiState and reports
 * every user action back through callbacks, without holding any state of its own. The header shows
 * a thumbnail, the price and a stock/selection line, and the close control calls onDismiss. Below
 * it, the spec groups become chips that call onSelectSpec, and a quantity stepper sends deltas to
 * onQuantityChange. The confirm button's text, colour and enabled state are all derived from the
 * same state fields. That button calls onConfirm only when a SKU is selected, stock is positive
 * and no submission is in flight.
 */
package com.lornenor.app.feature.productdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.theme.Berry
import com.lornenor.app.core.designsystem.theme.BorderLine
import com.lornenor.app.core.designsystem.theme.Canvas
import com.lornenor.app.core.designsystem.theme.Ink
import com.lornenor.app.core.designsystem.theme.InkFaint
import com.lornenor.app.core.designsystem.theme.InkMuted
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PlumDeep
import com.lornenor.app.core.designsystem.theme.SurfaceWell

/** 规格选择底部 sheet：商品缩略 + 价格 + 规格组 chip + 数量。确认键按 sheetAction 切换文案/配色。 */
@Composable
private fun SpecSheet(
    state: ProductDetailUiState,
    onSelectSpec: (Long, Long) -> Unit,
    onQuantityChange: (Int) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Without loaded detail the sheet emits nothing at all, so callers may show it before detail
    // arrives.
    val detail = state.detail ?: return
    val sku = state.selectedSku
    // The selected SKU's picture wins over the product picture; if both are null the box falls
    // back to a text initial.
    val thumbUrl = sku?.picUrl ?: detail.picUrl
    // Takes the first character of the trimmed name; a blank name yields no character, so the
    // fixed fallback is used.
    val initial = detail.name.trim().firstOrNull()?.toString() ?: "商"
    // Caps the sheet at 72% of screen height, e.g. an 800dp-tall screen gives a 576dp maximum.
    val maxHeight = (LocalConfiguration.current.screenHeightDp * 0.72f).dp

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = maxHeight)
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 24.dp),
    ) {
        // 头部：缩略 + 价格/库存 + 关闭
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(SurfaceWell),
                contentAlignment = Alignment.Center,
            ) {
                // Branches on thumbUrl only; an image that fails to load is not routed to the
                // initial fallback here.
                if (thumbUrl != null) {
                    AsyncImage(
                        model = thumbUrl,
                        contentDescription = detail.name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Text(text = initial, color = InkMuted, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.Bottom) {
                    // Both texts align by baseline, so the 14sp currency sign sits on the same
                    // line as the 24sp amount.
                    Text(
                        text = "¥",
                        color = Berry,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.alignByBaseline(),
                    )
                    // Shows displayPrice, the same value the buy-now label uses, so header and
                    // button always agree.
                    Text(
                        text = PriceUtils.fenToYuan(state.displayPrice),
                        color = Berry,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.alignByBaseline(),
                    )
                }
                // Negative stock is displayed as 0, e.g. -3 renders as 0.
                Text(
                    text = "库存 ${state.availableStock.coerceAtLeast(0)} 件 · 已选：${state.specSummary}",
                    color = InkMuted,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            // A 28dp circular tap target whose only effect is onDismiss.
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(Canvas)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "关闭",
                    modifier = Modifier.size(14.dp),
                    tint = InkMuted,
                )
            }
        }
        // 规格组（scrollable）
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
                .padding(top = 14.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // With no spec groups the heading still appears alone, so the section is never
            // visually empty.
            if (state.specGroups.isEmpty()) {
                Text(text = "选择规格", color = Ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
            }
            // Group order on screen follows the order of state.specGroups.
            state.specGroups.forEach { group ->
                Column {
                    Text(
                        text = group.propertyName,
                        color = Ink,
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(8.dp))
                    WrapFlow(horizontalSpacing = 8.dp, verticalSpacing = 8.dp) {
                        group.values.forEach { v ->
                            val sel = state.selected[group.propertyId] == v.valueId
                            SpecChip(label = v.valueName, selected = sel) {
                                // Passes the group and value IDs, leaving the choice of SKU to
                                // whoever handles the callback.
                                onSelectSpec(group.propertyId, v.valueId)
                            }
                        }
                    }
                }
            }
        }
        // Sits outside the scrolling column, so it stays pinned with the stepper and button while
        // the groups scroll.
        HorizontalDivider(modifier = Modifier.padding(top = 12.dp), thickness = 1.dp, color = BorderLine)
        // 数量步进器
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "购买数量", color = Ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // Reports a delta of -1 or +1 rather than a new quantity, so any bounds must be
            // enforced by onQuantityChange.
            QuantityStepper(
                quantity = state.quantity,
                onDecrement = { onQuantityChange(-1) },
                onIncrement = { onQuantityChange(1) },
            )
        }
        // 确认键：按 sheetAction 切换
        val canConfirm = state.selectedSku != null && state.availableStock > 0 && !state.submitting
        // Sold-out is checked first, so zero or negative stock overrides the label for every
        // sheetAction.
        val confirmLabel = when {
            state.availableStock <= 0 -> "已售罄"
            // When the button is disabled for another reason, such as a missing SKU, the action
            // label remains but the colour turns faint.
            state.sheetAction == SheetAction.BUY_NOW -> "立即结算 · ¥${PriceUtils.fenToYuan(state.displayPrice)}"
            state.sheetAction == SheetAction.ADD_CART -> "加入备购清单"
            else -> "确定"
        }
        // The disabled colour takes priority; otherwise only BUY_NOW gets Berry, and ADD_CART and
        // the default share PlumDeep.
        val confirmBg = when {
            !canConfirm -> InkFaint
            state.sheetAction == SheetAction.BUY_NOW -> Berry
            else -> PlumDeep
        }
        // The content column's weight(1f, fill = false) lets the groups shrink under the height
        // cap, which keeps this button visible.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(confirmBg)
                .clickable(enabled = canConfirm, onClick = onConfirm),
            contentAlignment = Alignment.Center,
        ) {
            // The text stays white on every background, including the disabled one.
            Text(
                text = confirmLabel,
                color = NeutralWhite,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
