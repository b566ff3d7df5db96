/*
 * Stand-in for the mall backend: member accounts (seeded from seed.json "members"), register,
 * password login, SMS codes (random, printed to the server log, expiring), SMS login (creating the
 * member when new), logout, the member user, account deletion, and device activation reports kept
 * per device.
 */
package mallserver

import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

class Member(val id: Long, val mobile: String, var password: String?, var nickname: String, var avatar: String) {
    fun toMap() = mapOf("id" to id, "nickname" to nickname, "avatar" to avatar, "mobile" to mobile)
}

class SmsCode(val code: String, val expiresAt: Long)

/** One device's activation: the last report and how many were received. */
class Activation(val deviceId: String, var report: JsonObject, var count: Int)

class AccountState(seed: JsonObject) {
    val members = ConcurrentHashMap<Long, Member>()
    /** mobile → the last code sent to it. */
    val smsCodes = ConcurrentHashMap<String, SmsCode>()
    /** device id (OAID, else ANDROID_ID) → its activation. */
    val activations = ConcurrentHashMap<String, Activation>()

    init {
        seed["members"]?.jsonArray?.forEach { e ->
            val m = e.jsonObject
            val id = m["id"]!!.jsonPrimitive.long
            members[id] = Member(id, m.str("mobile")!!, m.str("password"), m.str("nickname") ?: "", m.str("avatar") ?: "")
        }
    }

    private val nextId = AtomicLong((members.keys.maxOrNull() ?: 0L) + 1)

    fun byMobile(mobile: String): Member? = members.values.firstOrNull { it.mobile == mobile }

    fun create(mobile: String, password: String?): Member = synchronized(this) {
        byMobile(mobile)?.let { throw Fail(1004, "该手机号已注册") }
        val id = nextId.getAndIncrement()
        Member(id, mobile, password, "用户" + mobile.takeLast(4), "").also { members[id] = it }
    }
}

private val MOBILE = Regex("^1\\d{10}$")
private const val SMS_SCENE_LOGIN = 1
private const val SMS_CODE_TTL_MS = 5 * 60 * 1000L
private const val TOKEN_TTL_MS = 7 * 24 * 3600 * 1000L
private val random = SecureRandom()

private fun JsonObject.str(name: String): String? = (this[name] as? JsonPrimitive)?.contentOrNull

private fun Call.mobile(): String {
    val mobile = body.str("mobile")?.trim().orEmpty()
    if (mobile.isEmpty()) throw Fail(400, "请输入手机号")
    if (!MOBILE.matches(mobile)) throw Fail(400, "手机号格式不正确")
    return mobile
}

/** Issues a token for [member] and answers the login result (LoginDto). */
private fun MallServer.issueToken(member: Member): Map<String, Any> {
    val token = UUID.randomUUID().toString().replace("-", "")
    tokens[token] = member.id
    return mapOf(
        "userId" to member.id,
        "accessToken" to token,
        "refreshToken" to UUID.randomUUID().toString().replace("-", ""),
        "expiresTime" to System.currentTimeMillis() + TOKEN_TTL_MS,
    )
}

fun MallServer.registerAccountRoutes() {
    route("POST", "/member/auth/register") {
        val mobile = mobile()
        val password = body.str("password").orEmpty()
        if (password.length < 6) throw Fail(400, "密码至少 6 位")
        server.issueToken(accounts.create(mobile, password))
    }
    route("POST", "/member/auth/login") {
        val mobile = mobile()
        val password = body.str("password").orEmpty()
        if (password.isEmpty()) throw Fail(400, "请输入密码")
        val member = accounts.byMobile(mobile)
        if (member == null || member.password == null || member.password != password) throw Fail(1001, "手机号或密码错误")
        server.issueToken(member)
    }
    route("POST", "/member/auth/send-sms-code") {
        val mobile = mobile()
        if (body["scene"]?.jsonPrimitive?.intOrNull != SMS_SCENE_LOGIN) throw Fail(400, "不支持的短信场景")
        val code = "%06d".format(random.nextInt(1_000_000))
        accounts.smsCodes[mobile] = SmsCode(code, System.currentTimeMillis() + SMS_CODE_TTL_MS)
        server.log("SMS code for $mobile: $code (valid 5 min)")
        null
    }
    route("POST", "/member/auth/sms-login") {
        val mobile = mobile()
        val code = body.str("code")?.trim().orEmpty()
        if (code.isEmpty()) throw Fail(400, "请输入验证码")
        val sent = accounts.smsCodes[mobile] ?: throw Fail(1002, "验证码错误")
        if (System.currentTimeMillis() > sent.expiresAt) {
            accounts.smsCodes.remove(mobile, sent)
            throw Fail(1002, "验证码已过期，请重新获取")
        }
        if (sent.code != code) throw Fail(1002, "验证码错误")
        accounts.smsCodes.remove(mobile, sent)
        val member = synchronized(accounts) { accounts.byMobile(mobile) ?: accounts.create(mobile, null) }
        server.issueToken(member)
    }
    route("POST", "/member/auth/logout") {
        token?.let { server.tokens.remove(it) }
        null
    }
    route("GET", "/member/user/get") {
        (accounts.members[userId] ?: throw Fail(401, "请先登录")).toMap()
    }
    route("POST", "/member/user/delete") {
        val member = accounts.members.remove(userId) ?: throw Fail(401, "请先登录")
        server.tokens.entries.removeIf { it.value == member.id }
        accounts.smsCodes.remove(member.mobile)
        server.log("member ${member.id} (${member.mobile}) deleted")
        null
    }
    route("POST", "/app/activation/report") {
        val deviceId = body.str("oaid")?.takeIf { it.isNotBlank() } ?: body.str("androidId")?.takeIf { it.isNotBlank() }
            ?: throw Fail(400, "缺少设备标识")
        accounts.activations.compute(deviceId) { _, old ->
            old?.apply { report = body; count++ } ?: Activation(deviceId, body, 1)
        }
        server.log("activation from $deviceId (oaidStatus=${body.str("oaidStatus") ?: "OK"})")
        null
    }
}
