package com.lornenor.app.feature.productdetail

/** One selectable value of a [SpecGroup]. */
data class SpecValue(
    val valueId: Long,
    val valueName: String,
)
