/* Stand-in for the mall backend: protocol texts (用户协议 / 隐私政策) from seed.json. */
package mallserver

import kotlinx.serialization.json.jsonObject

fun MallServer.registerProtocolRoutes() {
    val protocols = seed["protocols"]!!.jsonObject
    route("GET", "/app/protocol/{type}") {
        protocols[param("type")] ?: throw Fail(404, "协议不存在")
    }
}
