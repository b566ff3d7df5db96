/*
 * Chip value holding an id, a display label and an optional scene.
 */
package com.lornenor.app.feature.catalog

internal data class CategoryChip(
    val id: Long,
    val label: String,
    val scene: Scene?,
)
