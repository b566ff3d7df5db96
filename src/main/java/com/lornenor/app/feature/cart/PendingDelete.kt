/*
 * Immutable pairing of a list of Long ids with a message, compared by both.
 */
package com.lornenor.app.feature.cart

data class PendingDelete(
    val ids: List<Long>,
    val message: String,
)
