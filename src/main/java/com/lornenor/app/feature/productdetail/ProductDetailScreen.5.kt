/*
 * Renders the product detail info card with Jetpack Compose from a ProductDetailUiState plus a
 * title and optional subtitle supplied by the caller. The shown price and stock come from the
 * state-level displayPrice and availableStock, while the market price and sales count come from
 * state.detail.
 */
package com.lornenor.app.feature.productdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.theme.berry
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.inkFaint
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.jade
import com.lornenor.app.core.designsystem.theme.neutralWhite

// Card with the price, sales and stock line, the title and subtitle, and the
// service promises of the product. Draws nothing while the detail is missing.
@Composable
private fun InfoCard(
    state: ProductDetailUiState,
    title: String,
    subtitle: String?,
) {
    // The early return makes the composable emit no UI at all when state.detail is null, so
    // callers need no null check of their own.
    val detail = state.detail ?: return
    // Modifier order matters: the first padding sits outside the clip and acts as a margin around
    // the rounded card, while the final 15dp padding comes after the border and insets the content
    // inside it.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = 14.dp, top = 10.dp, end = 14.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(neutralWhite)
            .border(1.dp, borderLine, RoundedCornerShape(18.dp))
            .padding(15.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Bottom,
        ) {
            // Every text in this row uses alignByBaseline, so the 14sp symbol, the 28sp price and
            // the 11sp strike-through price share one text baseline despite their different sizes.
            Text(
                "¥",
                color = berry,
                fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.alignByBaseline(),
            )
            Text(
                PriceUtils.fenToYuan(state.displayPrice),
                color = berry,
                fontSize = 28.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.alignByBaseline(),
            )
            // The struck-through market price appears only when it is non-null and strictly
            // greater than displayPrice, in the same units. For example, 12900 against 9900 is
            // shown, while 9900 against 9900 is hidden.
            detail.marketPrice?.takeIf { it > state.displayPrice }?.let { market ->
                Text(
                    text = "¥${PriceUtils.fenToYuan(market)}",
                    color = inkFaint,
                    fontSize = 11.sp,
                    textDecoration = TextDecoration.LineThrough,
                    modifier = Modifier
                        .alignByBaseline()
                        .padding(start = 6.dp),
                )
            }
            // The weighted spacer takes all the leftover width, which pushes the sales and stock
            // text to the right edge.
            Spacer(Modifier.weight(1f))
            // Negative counts are clamped before display, so a sales count of -3 renders as 0.
            Text(
                text = "已售 ${detail.salesCount.coerceAtLeast(0)} · 库存 ${state.availableStock.coerceAtLeast(0)}",
                color = inkMuted,
                fontSize = 11.5.sp,
                modifier = Modifier.alignByBaseline(),
            )
        }
        Text(
            text = title,
            color = ink,
            fontSize = 16.sp,
            lineHeight = 22.7.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 10.dp),
        )
        // A null, empty or whitespace-only subtitle skips both the text and its 6dp top gap.
        // Inside the block, subtitle is smart-cast to non-null.
        if (!subtitle.isNullOrBlank()) {
            Text(
                text = subtitle,
                color = inkMuted,
                fontSize = 12.sp,
                lineHeight = 17.sp,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
        HorizontalDivider(
            Modifier.padding(top = 10.dp),
            thickness = 1.dp,
            color = borderLine,
        )
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // These three promise labels are fixed strings and are the same for every product,
            // whatever the state holds.
            Text("正品直供", color = jade, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
            Text("满¥99免邮", color = jade, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
            Text("7天无忧退换", color = jade, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
