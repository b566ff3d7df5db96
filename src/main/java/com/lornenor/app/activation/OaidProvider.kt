/*
 * Reads the device's OAID advertising identifier by trying vendor interfaces in a fixed order:
 * Xiaomi by reflection, vivo by content provider, Huawei by bound service, Honor by its SDK, then
 * OPPO by bound service, stopping at the first non-null value. Every reader appends status strings
 * to one shared list whenever it learns why it got no value, and classifyResult turns the raw
 * value plus that list into an OaidResult. Huawei and OPPO go through bindAndCall, which blocks
 * until connected and calls transact. Connection callbacks are delivered on the main thread, so
 * calling from the main thread makes every bound-service wait end in TIMEOUT.
 */
package com.lornenor.app.activation

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.IBinder
import android.os.Parcel
import com.hihonor.ads.identifier.AdvertisingIdClient
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import timber.log.Timber

/** 获取设备标识 OAID。
 *  方案：依次尝试小米、vivo、华为、荣耀、OPPO 各厂商的系统接口 / 服务，
 *  先拿到非空且非全零的值即返回。 */
object OaidProvider {

    private const val TAG = "Oaid"

    /**
     * The wait applies to each bound service on its own, so a call can block for several multiples
     * of this value.
     */
    private const val BIND_TIMEOUT_SECONDS = 3L  // 绑定服务最多等 3 秒

    // 华为 OAID 服务：interface descriptor 与 transaction code
    private const val HUAWEI_PACKAGE = "com.huawei.hwid"
    private const val HUAWEI_ACTION = "com.uodis.opendevice.OPENIDS_SERVICE"
    private const val HUAWEI_DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService"
    private const val HUAWEI_TX_GET_OAID = 1
    private const val HUAWEI_TX_IS_LIMITED = 2  // 是否限制广告标识符

    // OPPO 服务：发送应用包名 + 签名 SHA-1 + "OUID"，返回即为标识
    private const val OPPO_TX_GET_SER_ID = 1

    /** 返回设备 OAID，拿不到返 null */
    fun get(context: Context): String? = getWithStatus(context).oaid

    /** 返回结构化结果，status 给 UI 渲染：
     *  - null     → 成功 oaid
     *  - LIMITED  → 用户关了广告标识符 / 返回了全零占位值
     *  - TIMEOUT  → oaid service 绑定超时
     *  - BIND_FAILED → 服务已绑定但拿不到 binder 或读不到值
     *  - ERROR    → 抛异常（安全限制 / 读取失败等）
     *  - UNSUPPORTED → 没有一个厂商接口可用
     */
    data class OaidResult(val oaid: String?, val status: String?)

    fun getWithStatus(context: Context): OaidResult {
        val statuses = mutableListOf<String>()
        /**
         * The elvis chain stops at the first non-null result, so later readers never run. Statuses
         * left by earlier readers stay in the list but are ignored once a value is accepted.
         */
        val raw = readXiaomi(context, statuses)
            ?: readVivo(context, statuses)
            ?: readHuawei(context, statuses)
            ?: readHonor(context, statuses)
            ?: readOppo(context, statuses)
        /**
         * Huawei, Honor and OPPO do not filter all-zero values themselves. An all-zero string from
         * them ends the chain and is classified here as LIMITED.
         */
        return classifyResult(raw, statuses)
    }

    /** 纯计算：把原始 oaid + 收集到的 sub-status 分类成最终结果。
     *  不碰任何 Android API。
     *
     *  分三档：
     *   - 成功：oaid 非空且非全零占位串(`000...` / `000...-`)
     *   - LIMITED 优先：有人明确回了 LIMITED，或者 oaid 是全零占位串
     *   - otherwise 按错误优先级：TIMEOUT > BIND_FAILED > ERROR > UNSUPPORTED
     */
    internal fun classifyResult(rawId: String?, statuses: List<String>): OaidResult {
        // Blank is treated exactly like null.
        val id = rawId?.takeIf { it.isNotBlank() }
        if (id != null && !isAllZero(id)) return OaidResult(id, null)

        // For example, ["TIMEOUT","LIMITED"] gives LIMITED, ["ERROR","BIND_FAILED"] gives
        // BIND_FAILED, and an empty list with no id gives UNSUPPORTED.
        val status = when {
            statuses.any { it == "LIMITED" } -> "LIMITED"
            id != null && isAllZero(id) -> "LIMITED"
            else -> statuses.firstOrNull { it == "TIMEOUT" }
                ?: statuses.firstOrNull { it == "BIND_FAILED" }
                ?: statuses.firstOrNull { it == "ERROR" }
                ?: "UNSUPPORTED"
        }
        return OaidResult(null, status)
    }

    // ===== 全 0（可含 '-'）占位值判断 =====
    private fun isAllZero(s: String): Boolean =
        s.all { it == '0' || it == '-' }

    // ===== 小米：反射系统 IdProviderImpl 拿 =====
    private fun readXiaomi(context: Context, statuses: MutableList<String>): String? = runCatching {
        // Any reflection failure, such as a missing class on non-Xiaomi devices, yields null
        // without adding a status. Only SecurityException is recorded.
        val cls = Class.forName("com.android.id.impl.IdProviderImpl")
        val inst = cls.getDeclaredConstructor().newInstance()
        val r = cls.getMethod("getOAID", Context::class.java).invoke(inst, context) as? String
        when {
            r == null -> null
            r.isBlank() -> { statuses += "LIMITED"; null }
            isAllZero(r) -> { statuses += "LIMITED"; null }
            else -> r
        }
    }.onFailure {
        if (it is SecurityException) statuses += "ERROR"
        Timber.tag(TAG).d("小米 OAID 不可用: %s", it.javaClass.simpleName)
    }.getOrNull()

    // ===== vivo：系统 IdProvider ContentProvider，uri query 直接拿 =====
    private const val VIVO_OAID_URI = "content://com.vivo.vms.IdProvider/IdentifierId/OAID"
    private const val VIVO_OAID_STATUS_URI = "content://com.vivo.vms.IdProvider/IdentifierId/OAIDSTATUS"
    /**
     * A missing provider makes query return null, so the code falls through to the status query.
     * Any exception there is caught below.
     */
    private fun readVivo(context: Context, statuses: MutableList<String>): String? = runCatching {
        // 优先走 OAID 主路，拿到值就不再查 OAIDSTATUS
        val oaid = context.contentResolver.query(Uri.parse(VIVO_OAID_URI), null, null, null, null)?.use { c ->
            if (c.moveToFirst()) c.getString(c.getColumnIndexOrThrow("value")) else null
        }
        when {
            !oaid.isNullOrBlank() && !isAllZero(oaid) -> oaid
            // The row exists but the value is blank or all zeros.
            oaid != null -> { statuses += "LIMITED"; null }
            else -> {
                // 主路没返回值，查 OAIDSTATUS 判断是否限制广告
                val status = context.contentResolver.query(Uri.parse(VIVO_OAID_STATUS_URI), null, null, null, null)?.use { c ->
                    if (c.moveToFirst()) c.getString(c.getColumnIndexOrThrow("value")) else null
                }
                // Only the exact string "0" adds LIMITED. Any other value, or no row, adds
                // nothing.
                if (status == "0") statuses += "LIMITED"
                null
            }
        }
    }.onFailure {
        if (it is SecurityException) statuses += "ERROR"
        Timber.tag(TAG).d("vivo OAID 不可用: %s", it.javaClass.simpleName)
    }.getOrNull()

    // ===== 华为：bindService 拿 OPENID 服务 =====
    private fun readHuawei(context: Context, statuses: MutableList<String>): String? = bindAndCall(
        context,
        Intent(HUAWEI_ACTION).setPackage(HUAWEI_PACKAGE),
        "华为",
        statuses,
    ) { service ->
        // 先查是否关闭广告标识符，关闭则记 LIMITED，不再读 OAID
        val isLimited = transact(service, HUAWEI_DESCRIPTOR, HUAWEI_TX_IS_LIMITED,
            read = { it.readInt() != 0 },
        )
        // The limit flag is read as an int, and any non-zero value counts as limited. When it is
        // set, the OAID transaction is skipped entirely.
        if (isLimited) {
            Timber.tag(TAG).d("华为设备已关闭广告标识符")
            statuses += "LIMITED"
            return@bindAndCall null
        }
        // A null string from the reply makes bindAndCall record BIND_FAILED.
        transact(service, HUAWEI_DESCRIPTOR, HUAWEI_TX_GET_OAID,
            read = { it.readString() },
        )
    }

    // ===== OPPO：bindService 拿 OPEN_ID 服务，需要 packageName/signature/"OUID" 三个参数 =====
    private fun readOppo(context: Context, statuses: MutableList<String>): String? {
        // 依次尝试 heytap 与 oplus 两个服务，先拿到非空值即返回
        val signature = signatureSha1(context) ?: return null
        // Reached only when the signature hash could be read; otherwise OPPO returns null without
        // adding any status. The two services are tried in list order, and each failing bind adds
        // its own status.
        val locations = listOf(
            // (action, (pkg, cls), descriptor)
            Triple("action.com.heytap.openid.OPEN_ID_SERVICE",
                "com.heytap.openid" to "com.heytap.openid.IdentifyService",
                "com.heytap.openid.IOpenID"),
            Triple("action.com.oplus.stdid.ID_SERVICE",
                "com.coloros.mcs" to "com.oplus.stdid.IdentifyService",
                "com.oplus.stdid.IStdID"),
        )
        for ((action, pkgCls, descriptor) in locations) {
            val intent = Intent(action).setComponent(ComponentName(pkgCls.first, pkgCls.second))
            val oaid = bindAndCall(context, intent, "OPPO(${pkgCls.first})", statuses) { service ->
                transact(service, descriptor, OPPO_TX_GET_SER_ID,
                    write = {
                        it.writeString(context.packageName)
                        it.writeString(signature)
                        it.writeString("OUID")
                    },
                    read = { p -> p.readString() },
                )
            }
            // A blank reply is not null, so bindAndCall adds no BIND_FAILED for it; the loop
            // simply moves on to the next service.
            if (!oaid.isNullOrBlank()) return oaid
        }
        return null
    }

    // ===== 荣耀：官方 identifier SDK =====
    private fun readHonor(context: Context, statuses: MutableList<String>): String? = runCatching {
        // If the SDK reports the ID as unavailable, the reader returns null with no status.
        // Exceptions are logged only, never recorded.
        if (!AdvertisingIdClient.isAdvertisingIdAvailable(context)) return@runCatching null
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        when {
            info == null -> { statuses += "ERROR"; null }
            info.isLimit -> { statuses += "LIMITED"; null }
            else -> info.id
        }
    }.onFailure { Timber.tag(TAG).d("荣耀 OAID 不可用: %s", it.javaClass.simpleName) }.getOrNull()

    // ===== 辅助：OPPO 服务验签需要 app 签名（SHA-1）=====
    private fun signatureSha1(context: Context): String? = runCatching {
        @Suppress("DEPRECATION")
        val sigs = context.packageManager.getPackageInfo(
            context.packageName, PackageManager.GET_SIGNATURES,
        ).signatures
        // Hashes the first signing certificate and formats each byte as two lowercase hex digits,
        // so the 20-byte digest becomes a 40-character string. A null signature array throws, and
        // the result becomes null.
        val md = MessageDigest.getInstance("SHA1")
        @Suppress("DEPRECATION")
        md.digest(sigs!![0].toByteArray()).joinToString("") { "%02x".format(it) }
    }.onFailure { Timber.tag(TAG).d("读取应用签名失败: %s", it.javaClass.simpleName) }.getOrNull()

    // ===== 核心：bind 一个提供 OAID 的系统服务，同步等回调 =====
    // call 里返回 null 视作 status=BIND_FAILED（能找到 service 但读不到字段）
    private fun bindAndCall(
        context: Context, intent: Intent, name: String, statuses: MutableList<String>,
        call: (IBinder) -> String?,
    ): String? {
        // The count of one is released only by onServiceConnected.
        val latch = CountDownLatch(1)
        // This is written on the callback thread and read after await. The latch countdown makes
        // the write visible to the waiting thread.
        var binder: IBinder? = null
        val connection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName?, service: IBinder?) {
                binder = service; latch.countDown()
            }
            override fun onServiceDisconnected(componentName: ComponentName?) { }
        }
        // A thrown exception counts as not bound. A plain false return adds no status, so a
        // missing vendor service leaves no trace and can end in UNSUPPORTED.
        val bound = runCatching { context.bindService(intent, connection, Context.BIND_AUTO_CREATE) }
            .onFailure {
                if (it is SecurityException) statuses += "ERROR"
                Timber.tag(TAG).d("%s OAID 绑定失败: %s", name, it.javaClass.simpleName)
            }
            .getOrDefault(false)
        if (!bound) {
            Timber.tag(TAG).d("%s OAID 服务不可用（非该品牌设备或系统服务缺失）", name)
            return null
        }
        return try {
            // Once await returns false, a later connection can no longer affect the result,
            // because finally unbinds right away.
            if (!latch.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                Timber.tag(TAG).d("%s OAID 服务绑定超时", name)
                statuses += "TIMEOUT"
                null
            } else {
                val b = binder
                if (b == null) {
                    statuses += "BIND_FAILED"
                    null
                } else {
                    // A null from call means the service answered but gave no value.
                    call(b) ?: run { statuses += "BIND_FAILED"; null }
                }
            }
        } catch (e: Exception) {
            // Covers RemoteException and any exception rethrown by reply.readException.
            Timber.tag(TAG).d("%s OAID 读取失败: %s", name, e.javaClass.simpleName)
            statuses += "ERROR"
            null
        } finally {
            // Runs on every path after a successful bind, including timeout; any failure while
            // unbinding is ignored.
            runCatching { context.unbindService(connection) }
        }
    }

    // ===== 工具：走 Binder 调一次远程方法 =====
    private fun <T> transact(
        service: IBinder, descriptor: String, code: Int,
        write: (Parcel) -> Unit = {},
        read: (Parcel) -> T,
    ): T {
        // Both parcels come from the pool and are recycled in finally, even when the transaction
        // throws.
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // The interface token must come first, because the remote stub checks it before
            // reading any arguments.
            data.writeInterfaceToken(descriptor)
            write(data)
            // Flag 0 makes this a blocking two-way call that waits for the reply.
            service.transact(code, data, reply, 0)
            // Rethrows an exception the remote side wrote into the reply, before the payload is
            // read.
            reply.readException()
            return read(reply)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}
