/*
 * Stand-in for the mall backend the app talks to (the real server can't be had here). It runs
 * in-process on the JDK's com.sun.net.httpserver at 127.0.0.1 on a free port, keeps its state in
 * memory, loaded from seed.json, and answers in the app's envelope {code, msg, data}.
 * Each feature registers its routes from its own file (see `init`).
 */
package mallserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/** A business failure: answered as `{code, msg}` with HTTP 200 (401 for [code] 401). */
class Fail(val code: Int, message: String) : Exception(message)

class MallServer(seedFile: File = File(System.getProperty("mall.seed", "stubs/mall-server/seed.json"))) : AutoCloseable {
    val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
    val seed: JsonObject = json.parseToJsonElement(seedFile.readText()).jsonObject

    /** Access token → user id; filled by the account routes. */
    val tokens = java.util.concurrent.ConcurrentHashMap<String, Long>()
    /** Members, SMS codes and activation reports; see AccountRoutes.kt. */
    val accounts = AccountState(seed)

    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: Call.() -> Any?)
    private val routes = mutableListOf<Route>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        registerProtocolRoutes()
        registerAccountRoutes()
        registerProductRoutes()
        registerOrderRoutes()
        registerYouxiangRoutes()
        registerAdRoutes()
        registerAddressRoutes()
        registerCouponRoutes()
        registerWalletRoutes()
        registerHistoryRoutes()
        registerChatRoutes()
        registerProductDetailRoutes()
        registerCartRoutes()
        registerHomeRoutes()
        registerTradeRoutes()
        registerPayRoutes()
        server.createContext("/") { handle(it) }
        server.executor = Executors.newFixedThreadPool(4)
    }

    fun start(): MallServer = apply { server.start(); log("mall-server listening on $baseUrl") }

    override fun close() {
        server.stop(0)
        (server.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
    }

    /** Registers [handler] for [method] and a path such as `/app/protocol/{type}`. */
    fun route(method: String, path: String, handler: Call.() -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val regex = Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)"))
        routes += Route(method, regex, names, handler)
    }

    fun log(message: String) = println("[mall-server] $message")

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val (status, body) = try {
            val match = routes.firstNotNullOfOrNull { r ->
                if (r.method != ex.requestMethod) null else r.regex.matchEntire(path)?.let { r to it }
            } ?: throw Fail(404, "接口不存在: ${ex.requestMethod} $path")
            val (route, m) = match
            val params = route.names.zip(m.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }).toMap()
            val result = route.handler(Call(this, ex, params))
            if (result is ByteArray) return send(ex, 200, "image/png", result)
            200 to envelope(0, "ok", toJson(result))
        } catch (f: Fail) {
            (if (f.code == 401) 401 else 200) to envelope(f.code, f.message, JsonNull)
        } catch (e: Exception) {
            log("error on $path: $e")
            500 to envelope(500, e.message ?: "服务器错误", JsonNull)
        }
        send(ex, status, "application/json; charset=utf-8", body.toString().toByteArray())
    }

    /** A handler returning a ByteArray answers with those bytes as a PNG picture. */
    private fun send(ex: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", contentType)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun envelope(code: Int, msg: String?, data: JsonElement) = buildJsonObject {
        put("code", code); put("msg", msg); put("data", data)
    }
}

/** One request: path [params], query, JSON body and the signed-in user. */
class Call(val server: MallServer, private val exchange: HttpExchange, val params: Map<String, String>) {
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
    val body: JsonObject by lazy {
        val text = exchange.requestBody.readBytes().decodeToString()
        if (text.isBlank()) JsonObject(emptyMap()) else server.json.parseToJsonElement(text).jsonObject
    }
    val token: String? = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()

    /** The signed-in user, or null when no valid token is sent. */
    val userIdOrNull: Long? get() = token?.let { server.tokens[it] }
    /** The signed-in user; answers 401 otherwise. */
    val userId: Long get() = userIdOrNull ?: throw Fail(401, "请先登录")

    fun param(name: String): String = params[name] ?: throw Fail(400, "缺少参数 $name")
}

/** Kotlin values (maps, lists, numbers, strings, JSON) to JSON for responses. */
fun toJson(value: Any?): JsonElement = when (value) {
    null, Unit -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Enum<*> -> JsonPrimitive(value.name)
    is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
    is Iterable<*> -> JsonArray(value.map { toJson(it) })
    is Array<*> -> JsonArray(value.map { toJson(it) })
    else -> throw IllegalArgumentException("not JSON: ${value::class}")
}
