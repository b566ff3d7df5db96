/*
 * Sets prefetch distance, products between ad slots, and the slot cap.
 */
package com.lornenor.app.feature.home

data class FeedAdLayout(
    val prefetchScreens: Int = 1,
    val adIntervalProducts: Int = 10,
    val maxAdSlots: Int = 3,
)
