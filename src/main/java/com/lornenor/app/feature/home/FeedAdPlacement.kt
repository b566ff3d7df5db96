/*
 * Places ads in the product feed and groups those positions by grid row.
 */
@file:JvmName("FeedAdLayoutKt")

package com.lornenor.app.feature.home

fun feedAdSlots(productCount: Int, layout: FeedAdLayout): List<FeedAdSlot> {
    if (productCount <= 0 || layout.maxAdSlots <= 0 || layout.adIntervalProducts <= 0) return emptyList()
    // Example: 25 products, every 10, max 3 gives indices 0, 10, 20; 15 products gives only 0 and
    // 10.
    return (0 until layout.maxAdSlots)
        .takeWhile { it * layout.adIntervalProducts < productCount }
        .map { slot -> FeedAdSlot(slot, slot * layout.adIntervalProducts) }
}

// Groups slots by the index of the first item in the grid row they fall into.
fun feedAdSlotsByRow(
    slots: List<FeedAdSlot>,
    columns: Int = 2,
): Map<Int, List<FeedAdSlot>> {
    if (columns <= 0) return emptyMap()
    // With 2 columns, index 11 maps to row start 10.
    return slots.groupBy { slot -> (slot.beforeIndex / columns) * columns }
}
