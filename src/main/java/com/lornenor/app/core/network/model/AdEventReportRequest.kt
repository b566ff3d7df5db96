/*
 * Serializable payload grouping ad events with optional batch, user and device identifiers.
 */
package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/**
 * Every field but events defaults to null, so callers may pass only the list.
 */
@Serializable
data class AdEventReportRequest(
    val events: List<AdEventDto>,
    val batchId: String? = null,
    val expectedUserId: Long? = null,
    val oaid: String? = null,
    val deviceId: String? = null,
)
