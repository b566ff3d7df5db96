/*
 * Pairs an ad slot number with its computed feed index.
 */
package com.lornenor.app.feature.home

data class FeedAdSlot(
    val slot: Int,
    val beforeIndex: Int,
)
