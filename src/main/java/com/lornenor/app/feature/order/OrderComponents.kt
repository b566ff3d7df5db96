/*
 * Pieces the order screens share: one goods line, a small action pill, a white section card, an
 * amount row, the time format and a toast for one-off messages.
 */
package com.lornenor.app.feature.order

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.theme.berry
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.iris
import com.lornenor.app.core.designsystem.theme.neutralWhite
import com.lornenor.app.core.designsystem.theme.surfaceWell
import com.lornenor.app.core.model.OrderItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Draws one goods line: a 64dp cropped thumbnail, the name in the width that is left over, and a
 * right-aligned column with the price and the count. Rows sit 6dp apart vertically and are centred
 * on each other.
 */
@Composable
internal fun OrderItemRow(item: OrderItem) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // A blank picUrl becomes a null model, so no load is attempted for an empty address and
        // the box shows only its surfaceWell fill behind the rounded clip.
        AsyncImage(
            model = item.picUrl.ifBlank { null },
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(64.dp).clip(RoundedCornerShape(10.dp)).background(surfaceWell),
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) makes the name take whatever width the image, spacers and price column leave.
        // A long name wraps to two lines and then ellipsizes, so it cannot push the price off the
        // row.
        Text(
            item.name,
            color = ink,
            fontSize = 13.5.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(10.dp))
        Column(horizontalAlignment = Alignment.End) {
            // item.price is held in fen and shown in yuan after a ¥ sign. The conversion and its
            // number format come from PriceUtils.fenToYuan.
            Text("¥${PriceUtils.fenToYuan(item.price)}", color = ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text("x${item.count}", color = inkMuted, fontSize = 12.sp)
        }
    }
}

/** 订单卡片底部的按钮；primary 为实心紫色。 */
@Composable
internal fun ActionPill(text: String, primary: Boolean, onClick: () -> Unit) {
    // A 50 percent corner radius gives fully round ends at any text length. The same shape is
    // passed to clip and border, so the outline follows the clipped edge.
    val shape = RoundedCornerShape(50)
    // Modifier order matters here. Clip comes before background and clickable, so the fill and the
    // touch ripple stay inside the pill. Padding comes last, so the padded area is part of the
    // click target.
    Text(
        text,
        color = if (primary) neutralWhite else ink,
        fontSize = 12.5.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .clip(shape)
            .background(if (primary) iris else neutralWhite)
            .border(1.dp, if (primary) iris else borderLine, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
    )
}

/**
 * The caller's modifier comes first. The outer 14dp/5dp padding then spaces cards from the screen
 * edges, leaving 10dp between stacked cards, before the clip, white fill and 1dp border. The final
 * 14dp padding sits inside the border around the content.
 */
@Composable
internal fun SectionCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 5.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(neutralWhite)
            .border(1.dp, borderLine, RoundedCornerShape(14.dp))
            .padding(14.dp),
        content = content,
    )
}

/**
 * Shows the label on the left, taking the remaining width, and the value at the right end. strong
 * turns the value berry, 15sp and bold for the highlighted total.
 */
@Composable
internal fun AmountRow(label: String, value: String, strong: Boolean = false) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = inkMuted, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(
            value,
            color = if (strong) berry else ink,
            fontSize = if (strong) 15.sp else 13.sp,
            fontWeight = if (strong) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

/** 一次性提示：显示后回调 [onShown] 清掉。 */
@Composable
internal fun MessageToast(message: String?, onShown: () -> Unit) {
    val context = LocalContext.current
    // The effect restarts only when message changes. Clearing it through onShown sends it back to
    // null, so a later message with the same text still counts as a change and shows again. If it
    // were left uncleared, a repeat of the identical text would show nothing.
    LaunchedEffect(message) {
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            onShown()
        }
    }
}

/**
 * The pattern gives the date and a 24-hour hour:minute with no seconds, in the device's default
 * time zone. Each call builds its own formatter, so no formatter instance is shared between calls.
 */
internal fun formatTime(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(millis))
