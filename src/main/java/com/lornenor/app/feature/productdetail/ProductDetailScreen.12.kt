/*
 * Renders the product-detail helpers: a wrapping row layout and an error screen picked by error
 * kind. WrapFlow measures every child once, walks them in order to assign row positions, then
 * places them in a box as wide as the incoming max width. ErrorState maps a DetailErrorKind to a
 * MallStateView whose buttons call the supplied callbacks.
 */
package com.lornenor.app.feature.productdetail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.lornenor.app.core.designsystem.component.MallStateAction
import com.lornenor.app.core.designsystem.component.MallStateView
import com.lornenor.app.core.designsystem.theme.InkMuted

// Lays children out left to right, starting a new row when the next child would exceed the max width.
@Composable
private fun WrapFlow(
    modifier: Modifier = Modifier,
    horizontalGap: Dp = 8.dp,
    verticalGap: Dp = 8.dp,
    content: @Composable () -> Unit,
) {
    // Keyed on both gaps, so the policy object is rebuilt only when a gap changes, not on every
    // recomposition.
    val measurePolicy = remember(horizontalGap, verticalGap) {
        MeasurePolicy { measurables, constraints ->
            val horizontalGapPx = horizontalGap.roundToPx()
            val verticalGapPx = verticalGap.roundToPx()
            val maxWidth = constraints.maxWidth
            // Dropping minWidth lets each child take its natural width, while maxWidth still caps
            // any child at the row width.
            val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0)) }
            val positions = ArrayList<IntOffset>(placeables.size)
            var x = 0
            var y = 0
            var rowHeight = 0
            placeables.forEach { placeable ->
                if (x > 0 && x + placeable.width > maxWidth) {
                    x = 0
                    y += rowHeight + verticalGapPx
                    rowHeight = 0
                }
                positions += IntOffset(x, y)
                // The gap is added after every child, so x already includes it at the next wrap
                // test: with maxWidth 100 and gap 8, widths 40, 40 and 10 give x = 48, then 96,
                // and the 10-wide child wraps because 106 > 100.
                x += placeable.width + horizontalGapPx
                rowHeight = maxOf(rowHeight, placeable.height)
            }
            // The height is the last row's top plus its tallest child, which is 0 when there are
            // no children.
            layout(maxWidth, y + rowHeight) {
                placeables.forEachIndexed { index, placeable ->
                    placeable.place(positions[index])
                }
            }
        }
    }
    Layout(content = content, modifier = modifier, measurePolicy = measurePolicy)
}

@Composable
private fun ErrorState(
    kind: DetailErrorKind?,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    onGoHome: () -> Unit,
) {
    // A null kind falls through to the generic load failure, the only case offering retry;
    // not-found and off-shelf offer back and home instead.
    when (kind) {
        DetailErrorKind.NOT_FOUND -> MallStateView(
            icon = Icons.Outlined.SearchOff,
            title = "藏品不存在",
            body = "该藏品可能已被删除或下架",
            tint = InkMuted,
            primaryAction = MallStateAction(text = "返回", onClick = onBack),
            secondaryAction = MallStateAction(text = "去首页逛逛", onClick = onGoHome),
        )
        DetailErrorKind.OFF_SHELF -> MallStateView(
            icon = Icons.Outlined.Inventory2,
            title = "该藏品已下架",
            body = "该藏品暂时无法购买，去看看其他好物吧",
            tint = InkMuted,
            primaryAction = MallStateAction(text = "返回", onClick = onBack),
            secondaryAction = MallStateAction(text = "去首页逛逛", onClick = onGoHome),
        )
        else -> MallStateView(
            icon = Icons.Outlined.CloudOff,
            title = "加载失败",
            body = "网络似乎不太顺畅，请稍后重试",
            tint = InkMuted,
            primaryAction = MallStateAction(text = "重试", onClick = onRetry),
            secondaryAction = MallStateAction(text = "返回", onClick = onBack),
        )
    }
}
