/*
 * JSON body for ChatApi.send, carrying only the message text.
 */
package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

@Serializable
data class ChatSendRequest(val content: String)
