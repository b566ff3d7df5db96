/*
 * Reads and sends chat messages through ChatApi on the IO dispatcher, returning the API's messages
 * without mapping.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.ChatMessage
import com.lornenor.app.core.network.api.ChatApi
import com.lornenor.app.core.network.model.ChatSendRequest
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class ChatRepositoryImpl @Inject constructor(
    private val chatApi: ChatApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : ChatRepository {
    override suspend fun getMessages(): Result<List<ChatMessage>> = withContext(ioDispatcher) {
        // A null history becomes an empty list.
        runCatching { chatApi.getMessages().dataOrThrow().orEmpty() }
    }

    override suspend fun send(content: String): Result<List<ChatMessage>> = withContext(ioDispatcher) {
        // The content is wrapped in a ChatSendRequest as given. A null reply list becomes empty,
        // so a send can succeed with no new messages.
        runCatching { chatApi.send(ChatSendRequest(content)).dataOrThrow().orEmpty() }
    }
}
