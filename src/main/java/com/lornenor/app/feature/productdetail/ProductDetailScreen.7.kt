/*
 * Renders a product's parameter card as a bordered table of label and value rows, with an optional
 * description block below it, and prepares HTML detail text as plain text. ParamCard first builds
 * a list of label and value pairs from a ProductSpuDetail, then draws them inside nested rounded,
 * bordered columns. normalizedDetailText URL-decodes its input through decodeHtml before parsing
 * it as HTML, so percent-encoded markup is decoded before tags are read.
 */
package com.lornenor.app.feature.productdetail

import android.text.Html
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.ink2
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.neutralWhite
import com.lornenor.app.core.designsystem.theme.surfaceTint
import com.lornenor.app.core.model.ProductSpuDetail
import java.net.URLDecoder
import kotlin.text.Charsets
import kotlin.text.Regex

// The parameter card lists the collection number, stock, sales total, specification
// type and supplier, followed by an optional description. The helpers below turn
// HTML detail text into plain text.

@Composable
private fun ParamCard(detail: ProductSpuDetail, description: String?) {
    val params = buildList {
        add("藏品编号" to detail.id.toString())
        // Negative counts show as zero, so a stock of -3 renders as "0 件"; sales below get the
        // same clamp.
        add("库存" to "${detail.stock.coerceAtLeast(0)} 件")
        add("累计销量" to "${detail.salesCount.coerceAtLeast(0)} 件")
        add("规格类型" to if (detail.specType) "多规格可选" else "单规格")
        // The supplier row is added only when the name is non-null and not blank, so the table has
        // four or five rows.
        detail.supplierName?.takeIf { it.isNotBlank() }?.let { add("供应商" to it) }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(neutralWhite)
            .border(1.dp, borderLine, RoundedCornerShape(18.dp))
            .padding(vertical = 15.dp),
    ) {
        Text(
            text = "藏品参数与说明",
            modifier = Modifier.padding(horizontal = 15.dp),
            color = ink,
            fontSize = 14.sp,
            fontWeight = FontWeight.ExtraBold,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, top = 10.dp, end = 15.dp)
                .clip(RoundedCornerShape(10.dp))
                .border(1.dp, borderLine, RoundedCornerShape(10.dp)),
        ) {
            // Each entry is a Pair destructured into label and value, and list order is display
            // order.
            params.forEachIndexed { index, (label, value) ->
                if (index > 0) {
                    HorizontalDivider(thickness = 1.dp, color = borderLine)
                }
                // IntrinsicSize.Min makes the row as tall as its tallest child, so the tinted
                // label cell and the separator stretch to match a value that wraps onto several
                // lines.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min),
                ) {
                    Box(
                        modifier = Modifier
                            .width(94.dp)
                            .fillMaxHeight()
                            .background(surfaceTint)
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        Text(
                            text = label,
                            color = inkMuted,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    // A 1dp filled box acts as the vertical rule between the fixed 94dp label
                    // column and the value.
                    Box(
                        modifier = Modifier
                            .width(1.dp)
                            .fillMaxHeight()
                            .background(borderLine),
                    )
                    // weight(1f) gives the value all the width left after the label column and the
                    // rule.
                    Text(
                        text = value,
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        color = ink2,
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                    )
                }
            }
        }

        // A null description skips the block entirely, while an empty string still reaches
        // ProductDescription.
        description?.let { richText ->
            ProductDescription(
                richText,
                Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
            )
        }
    }
}


private fun normalizedDetailText(value: String): String {
    return Html.fromHtml(decodeHtml(value), Html.FROM_HTML_MODE_COMPACT)
        .toString()
        .replace(Regex("\\s+"), "")
        .trim()
}

private fun decodeHtml(value: String): String {
    var current = value
    // Decoding runs at most twice, which unwraps doubly encoded text: "%253C" becomes "%3C" and
    // then "<".
    repeat(2) {
        // A malformed escape such as "%zz" makes URLDecoder throw, so the current text is kept and
        // the equality check below returns it. URLDecoder also turns "+" into a space.
        val decoded = runCatching { URLDecoder.decode(current, Charsets.UTF_8.name()) }.getOrDefault(current)
        // Stops early once a pass changes nothing, so plain text is returned after a single
        // decode.
        if (decoded == current) return current
        current = decoded
    }
    return current
}
