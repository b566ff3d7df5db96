/*
 * Stand-in for the mall backend: the ad policy (from seed.json's "adPolicy") and the ad event
 * reports. Each reported batch is kept once per batchId (a resent batch is answered but not stored
 * again); its events are attributed to the signed-in user only when that is the user the app
 * expected.
 */
package mallserver

import java.util.Collections
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** One stored ad event: the event as reported plus the batch, user and device it came with. */
class StoredAdEvent(val batchId: String, val userId: Long?, val deviceId: String?, val event: JsonObject) {
    val name: String get() = event["event"]!!.jsonPrimitive.content
    val adType: String get() = event["adType"]!!.jsonPrimitive.content
}

private class AdEventStore {
    val batchIds = mutableSetOf<String>()
    val events = mutableListOf<StoredAdEvent>()
}

private val adStores = Collections.synchronizedMap(WeakHashMap<MallServer, AdEventStore>())

/** The ad events this server has kept, in arrival order. */
val MallServer.adEvents: List<StoredAdEvent>
    get() = adStores.getValue(this).let { synchronized(it) { it.events.toList() } }

fun MallServer.registerAdRoutes() {
    val store = AdEventStore().also { adStores[this] = it }
    val policy = seed["adPolicy"]!!.jsonObject
    route("GET", "/app/ad/policy") { policy }
    route("POST", "/app/ad/event/report") {
        val events = body["events"]?.jsonArray?.map { it.jsonObject }.orEmpty()
        if (events.isEmpty() || events.size > 20) throw Fail(400, "事件数应为 1-20 条")
        if (events.any { e -> listOf("adType", "codeId", "event", "occurredAt").any { it !in e } }) {
            throw Fail(400, "事件字段不全")
        }
        val batchId = (body["batchId"] as? JsonPrimitive)?.content ?: java.util.UUID.randomUUID().toString()
        val expected = (body["expectedUserId"] as? JsonPrimitive)?.longOrNull
        val userId = userIdOrNull?.takeIf { it == expected }
        val deviceId = (body["deviceId"] as? JsonPrimitive)?.content
        synchronized(store) {
            if (store.batchIds.add(batchId)) {
                store.events += events.map { StoredAdEvent(batchId, userId, deviceId, it) }
                server.log("ad events: batch $batchId, ${events.size} events, user ${userId ?: "-"}")
            }
        }
        true
    }
}
