package com.lornenor.app.feature.productdetail

/** One spec dimension for the sheet: name + available values. */
data class SpecGroup(
    val propertyId: Long,
    val propertyName: String,
    val values: List<SpecValue>,
)
