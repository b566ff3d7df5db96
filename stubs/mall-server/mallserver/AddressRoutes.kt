/*
 * Stand-in for the mall backend: the region tree (省 / 市 / 区) from seed.json and each user's
 * shipping addresses, kept in memory. A user has at most one default address; the first one saved
 * becomes the default. Fields are checked here as the real backend would.
 */
package mallserver

import java.util.Collections
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

class StoredAddress(
    val id: Long,
    val userId: Long,
    var name: String,
    var mobile: String,
    var areaId: Long,
    var areaName: String,
    var detailAddress: String,
    var defaultStatus: Boolean,
) {
    fun toMap() = mapOf(
        "id" to id, "name" to name, "mobile" to mobile, "areaId" to areaId, "areaName" to areaName,
        "detailAddress" to detailAddress, "defaultStatus" to defaultStatus,
    )
}

private class AddressBook {
    val all = mutableListOf<StoredAddress>()
    var nextId = 1L
}

private val books = Collections.synchronizedMap(WeakHashMap<MallServer, AddressBook>())

/** The user's addresses, the default first (for other routes such as checkout). */
fun MallServer.addresses(userId: Long): List<StoredAddress> {
    val book = books.getValue(this)
    return synchronized(book) { book.all.filter { it.userId == userId }.sortedByDescending { it.defaultStatus } }
}

fun MallServer.registerAddressRoutes() {
    val book = AddressBook().also { books[this] = it }
    val tree = seed["areas"]!!.jsonArray
    // Leaf area id -> "省 市 区" full name.
    val leafNames = mutableMapOf<Long, String>()
    fun walk(nodes: JsonArray, path: List<String>) {
        nodes.forEach { n ->
            val o = n.jsonObject
            val names = path + o["name"]!!.jsonPrimitive.content
            val children = o["children"]?.jsonArray
            if (children.isNullOrEmpty()) leafNames[o["id"]!!.jsonPrimitive.long] = names.joinToString(" ")
            else walk(children, names)
        }
    }
    walk(tree, emptyList())

    fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.content?.trim().orEmpty()

    fun Call.owned(id: Long): StoredAddress =
        book.all.firstOrNull { it.id == id && it.userId == userId } ?: throw Fail(404, "地址不存在")

    /** Checks the body and applies it to [target] (a new address when null); returns the id. */
    fun Call.save(target: StoredAddress?): Long {
        val uid = userId
        val name = body.text("name")
        val mobile = body.text("mobile")
        val areaId = body["areaId"]?.jsonPrimitive?.longOrNull ?: 0L
        val detail = body.text("detailAddress")
        val wantsDefault = body["defaultStatus"]?.jsonPrimitive?.boolean ?: false
        if (name.isEmpty() || name.length > 20) throw Fail(400, "收货人姓名需为1-20个字")
        if (!Regex("1\\d{10}").matches(mobile)) throw Fail(400, "手机号格式不正确")
        val areaName = leafNames[areaId] ?: throw Fail(400, "所在地区不正确")
        if (detail.isEmpty() || detail.length > 100) throw Fail(400, "详细地址需为1-100个字")
        synchronized(book) {
            val mine = book.all.filter { it.userId == uid }
            val address = target ?: StoredAddress(book.nextId++, uid, name, mobile, areaId, areaName, detail, false)
                .also { book.all += it }
            address.name = name; address.mobile = mobile; address.areaId = areaId
            address.areaName = areaName; address.detailAddress = detail
            // Only one default per user: the first address, or the one asked to be default.
            if (wantsDefault || mine.isEmpty()) {
                mine.forEach { it.defaultStatus = false }
                address.defaultStatus = true
            } else if (address.defaultStatus) {
                address.defaultStatus = false
            }
            return address.id
        }
    }

    route("GET", "/app/area/tree") { tree }
    route("GET", "/app/address/list") { addresses(userId).map { it.toMap() } }
    route("GET", "/app/address/get") {
        synchronized(book) { owned(query["id"]?.toLongOrNull() ?: 0L).toMap() }
    }
    route("POST", "/app/address/create") { save(null) }
    route("PUT", "/app/address/update") {
        val id = body["id"]?.jsonPrimitive?.longOrNull ?: 0L
        save(synchronized(book) { owned(id) })
        true
    }
    route("DELETE", "/app/address/delete") {
        synchronized(book) { book.all.remove(owned(query["id"]?.toLongOrNull() ?: 0L)) }
    }
}
