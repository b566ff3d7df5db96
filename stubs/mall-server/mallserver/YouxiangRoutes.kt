/*
 * Stand-in for the mall backend: the youxiang (diversion) flow. The entry switch comes from
 * seed.json; each signed-in user's submitted profile is kept in memory and matched against the
 * seed items (age from the id card's birth date, monthly income, city); the matched items are
 * answered once the user has authorised.
 */
package mallserver

import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

fun MallServer.registerYouxiangRoutes() {
    val config = seed["youxiang"]!!.jsonObject
    val items = config["items"]!!.jsonArray.map { it.jsonObject }
    val profiles = ConcurrentHashMap<Long, JsonObject>()
    val authorised = ConcurrentHashMap.newKeySet<Long>()
    val idCard = Regex("\\d{6}(19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dX]")

    fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()

    fun matches(profile: JsonObject): List<JsonObject> {
        val birth = LocalDate.parse(profile.text("idCard").substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE)
        val age = Period.between(birth, LocalDate.now()).years
        val income = profile["monthlyIncome"]!!.jsonPrimitive.int
        val city = profile.text("city")
        return items.filter { item ->
            val cities = item["cities"]!!.jsonArray.map { it.jsonPrimitive.content }
            age in item["minAge"]!!.jsonPrimitive.int..item["maxAge"]!!.jsonPrimitive.int &&
                income >= item["minIncome"]!!.jsonPrimitive.int &&
                (cities.isEmpty() || city in cities)
        }
    }

    route("GET", "/app/diversion/youxiang/switch") { config["enabled"]!!.jsonPrimitive.boolean }

    route("POST", "/app/diversion/youxiang/profile") {
        val uid = userId
        val p = body
        for ((key, label) in listOf("name" to "姓名", "idCard" to "身份证号", "mobile" to "手机号", "city" to "所在城市", "occupation" to "职业")) {
            if (p.text(key).isEmpty()) throw Fail(400, "${label}不能为空")
        }
        if (!idCard.matches(p.text("idCard"))) throw Fail(400, "身份证号格式不正确")
        if (!Regex("1\\d{10}").matches(p.text("mobile"))) throw Fail(400, "手机号格式不正确")
        if ((p["monthlyIncome"]?.jsonPrimitive?.intOrNull ?: 0) <= 0) throw Fail(400, "月收入不正确")
        profiles[uid] = p
        authorised.remove(uid)
        val count = matches(p).size
        log("youxiang profile of user $uid kept, $count item(s) matched")
        mapOf("matched" to (count > 0), "matchCount" to count)
    }

    route("POST", "/app/diversion/youxiang/auth") {
        val uid = userId
        val profile = profiles[uid] ?: throw Fail(400, "请先提交资料")
        if (matches(profile).isEmpty()) throw Fail(400, "暂无匹配项目")
        authorised += uid
        null
    }

    route("GET", "/app/diversion/youxiang/result") {
        val uid = userId
        val profile = profiles[uid] ?: throw Fail(400, "请先提交资料")
        if (uid !in authorised) throw Fail(403, "请先完成授权")
        matches(profile).map { item -> listOf("id", "name", "desc", "url").associateWith { item[it] } }
    }
}
