/*
 * Agreement title and content; both default to empty text when absent.
 */
package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

@Serializable
data class ProtocolDto(
    val title: String = "",
    val content: String = "",
)
