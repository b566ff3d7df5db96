/*
 * Retrofit endpoints for the chat session. One call fetches the full message list; the other sends
 * one message and gets back only the messages that call added.
 */
package com.lornenor.app.core.network.api

import com.lornenor.app.core.model.ChatMessage
import com.lornenor.app.core.network.model.ApiResponse
import com.lornenor.app.core.network.model.ChatSendRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** 专属买手客服会话。 */
interface ChatApi {
    @GET("app/chat/messages")
    suspend fun getMessages(): ApiResponse<List<ChatMessage>>

    /** 发送一条消息，返回本次新增的消息（含客服回复）。 */
    @POST("app/chat/send")
    suspend fun send(@Body request: ChatSendRequest): ApiResponse<List<ChatMessage>>
}
