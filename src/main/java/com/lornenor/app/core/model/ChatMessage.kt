package com.lornenor.app.core.model

import kotlinx.serialization.Serializable

/** 客服会话中的一条消息；fromUser 为 true 表示用户发出。 */
@Serializable
data class ChatMessage(
    val id: Long = 0,
    val content: String = "",
    val fromUser: Boolean = true,
    val createTime: Long = 0,
)
