package com.lornenor.app.feature.catalog

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Dp

/** 自动换行的横排：放不下时换到下一行；hGap / vGap 为横向、纵向间距。 */
@Composable
fun WrapRow(
    hGap: Dp,
    vGap: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Layout(content = content, modifier = modifier) { measurables, constraints ->
        val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
        val h = hGap.roundToPx()
        val v = vGap.roundToPx()
        val positions = ArrayList<Pair<Int, Int>>(placeables.size)
        var x = 0
        var y = 0
        var lineHeight = 0
        var width = 0
        placeables.forEach { p ->
            if (x > 0 && x + p.width > constraints.maxWidth) {
                x = 0
                y += lineHeight + v
                lineHeight = 0
            }
            positions += x to y
            x += p.width + h
            lineHeight = maxOf(lineHeight, p.height)
            width = maxOf(width, x - h)
        }
        val height = if (placeables.isEmpty()) 0 else y + lineHeight
        layout(width.coerceIn(constraints.minWidth, constraints.maxWidth), height.coerceIn(constraints.minHeight, constraints.maxHeight)) {
            placeables.forEachIndexed { i, p -> p.placeRelative(positions[i].first, positions[i].second) }
        }
    }
}
