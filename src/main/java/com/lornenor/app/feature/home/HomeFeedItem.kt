/*
 * Immutable data for one home feed card; as a data class, it gets equality, hashing and copy over
 * every field.
 */
package com.lornenor.app.feature.home

import androidx.compose.ui.graphics.Color

internal data class HomeFeedItem(
    val id: Long,
    val name: String,
    val priceFen: Int,
    val marketPriceFen: Int?,
    val tags: List<String>,
    val categoryLabel: String?,
    val soldText: String,
    val picUrl: String?,
    val gradient: List<Color>,
    val initial: String,
)
