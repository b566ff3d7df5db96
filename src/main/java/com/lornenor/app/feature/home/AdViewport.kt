/*
 * Records whether an ad is on screen and whether it is close enough to preload.
 */
package com.lornenor.app.feature.home

data class AdViewport(
    val visible: Boolean = false,
    val near: Boolean = false,
)
