/*
 * Stand-in for the mall backend: customer-service chat per user. Each message sent is kept and
 * answered at once by an automatic reply built from the message (its first line, shortened), as
 * the service desk's auto-responder does before a person takes over.
 */
package mallserver

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class ChatMessage(val id: Long, val userId: Long, val content: String, val fromUser: Boolean, val createTime: Long) {
    fun toMap() = mapOf("id" to id, "content" to content, "fromUser" to fromUser, "createTime" to createTime)
}

class ChatStore {
    private val messages = mutableListOf<ChatMessage>()
    private val nextId = AtomicLong(1)

    @Synchronized
    fun list(userId: Long): List<ChatMessage> = messages.filter { it.userId == userId }

    /** Keeps [content] from [userId] and the automatic reply; returns both. */
    @Synchronized
    fun send(userId: Long, content: String): List<ChatMessage> {
        val now = System.currentTimeMillis()
        val topic = content.lineSequence().first().let { if (it.length > 20) it.take(20) + "…" else it }
        val sent = ChatMessage(nextId.getAndIncrement(), userId, content, true, now)
        val reply = ChatMessage(nextId.getAndIncrement(), userId, "已收到您关于「$topic」的咨询，专属买手将在 09:00–21:00 内尽快回复您。", false, now)
        messages += sent
        messages += reply
        return listOf(sent, reply)
    }
}

private val chatStores: MutableMap<MallServer, ChatStore> = Collections.synchronizedMap(WeakHashMap())

val MallServer.chatStore: ChatStore get() = chatStores.getOrPut(this) { ChatStore() }

fun MallServer.registerChatRoutes() {
    val store = chatStore
    route("GET", "/app/chat/messages") { store.list(userId).map { it.toMap() } }
    route("POST", "/app/chat/send") {
        val content = body["content"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
        if (content.isEmpty()) throw Fail(400, "请输入消息内容")
        if (content.length > 500) throw Fail(400, "消息不能超过 500 字")
        store.send(userId, content).map { it.toMap() }
    }
}
