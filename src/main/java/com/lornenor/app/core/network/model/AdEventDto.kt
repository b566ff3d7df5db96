/*
 * Holds one ad event record for kotlinx serialization: ad type, code id, event name, time, and
 * optional details.
 */
package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/**
 * The four nullable fields default to null, so decoding accepts input that omits them.
 */
@Serializable
data class AdEventDto(
    val adType: String,
    val codeId: String,
    val event: String,
    val occurredAt: Long,
    val adn: String? = null,
    val ecpm: String? = null,
    val errorCode: String? = null,
    val errorMsg: String? = null,
)
