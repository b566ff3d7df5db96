/*
 * Sets prefetch distance, products between ad slots, and the slot cap.
 */
package com.lornenor.app.feature.home

data class FeedAdLayout(
    val prefetchScreens: Int = 1,
    val everyProducts: Int = 10,
    val maxSlots: Int = 3,
)
