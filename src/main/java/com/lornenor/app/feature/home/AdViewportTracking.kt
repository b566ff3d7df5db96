/*
 * Turns a composable's position into an AdViewport on each layout pass: observeAdViewport reads
 * root-relative coordinates, and adViewport does the pure range checks.
 */
@file:JvmName("AdViewportKt")

package com.lornenor.app.feature.home

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot

// "near" means within prefetchScreens screen heights above or below the visible area.
fun adViewport(
    top: Float,
    bottom: Float,
    height: Float,
    prefetchScreens: Int = 1,
): AdViewport =
    AdViewport(
        visible = height > 0f && bottom > 0f && top < height,
        near = height > 0f &&
            bottom > -height * prefetchScreens &&
            top < height * (prefetchScreens + 1),
    )

/**
 * Fires on every global layout, so onChange can receive equal values repeatedly; the root's height
 * serves as the screen height.
 */
fun Modifier.observeAdViewport(
    prefetchScreens: Int = 1,
    onChange: (AdViewport) -> Unit,
): Modifier = onGloballyPositioned { coordinates ->
    val screenHeight = coordinates.findRootCoordinates().size.height.toFloat()
    val top = coordinates.positionInRoot().y
    // Node height is floored at 1 so a zero-height node still has an extent. Example: root 2000,
    // top 2500, height 300 gives visible false and near true, since 2500 < 4000.
    onChange(
        adViewport(
            top = top,
            bottom = top + coordinates.size.height.coerceAtLeast(1),
            height = screenHeight,
            prefetchScreens = prefetchScreens,
        ),
    )
}
