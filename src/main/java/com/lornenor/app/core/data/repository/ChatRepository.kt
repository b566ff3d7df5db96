/*
 * Contract for reading the chat history and sending one message.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.ChatMessage

/** 专属买手客服会话。 */
interface ChatRepository {
    suspend fun getMessages(): Result<List<ChatMessage>>

    /** 发送消息，返回本次新增的消息（含客服回复）。 */
    suspend fun send(content: String): Result<List<ChatMessage>>
}
