/*
 * Pairs a category id with its display name.
 */
package com.lornenor.app.feature.home

data class HomeChannel(
    val categoryId: Long,
    val name: String,
)
