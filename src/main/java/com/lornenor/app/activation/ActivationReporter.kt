/*
 * Reports device identifiers to the activation endpoint until the server accepts one report, using
 * a flag stored in preferences to decide. reportIfNeeded lets one caller in at a time through a
 * mutex. It reads the OAID and its status, caches the raw OAID, then builds the request and sends
 * it on the IO dispatcher. Only an accepted response sets the flag. Rejections and exceptions are
 * only logged, so a later call tries again.
 */
package com.lornenor.app.activation

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.lornenor.app.core.datastore.MallPreferencesDataSource
import com.lornenor.app.core.network.api.ActivationApi
import com.lornenor.app.core.network.model.ActivationReportRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 设备激活上报：上报 OAID、ANDROID_ID 等设备信息。
 *
 * 未上报过时才执行；上报成功后标记已上报，失败不阻断 App 使用，下次启动继续补报。
 */
@Singleton
class ActivationReporter @Inject constructor(
    @ApplicationContext private val context: Context,
    private val activationApi: ActivationApi,
    private val preferences: MallPreferencesDataSource,
) {
    /**
     * Held across both the flag check and the mark, so two concurrent callers cannot both see the
     * flag unset and report twice.
     */
    private val mutex = Mutex()

    suspend fun reportIfNeeded() {
        mutex.withLock {
            if (preferences.isActivationReported()) return@withLock
            // Any exception inside, including a network failure, is caught and logged instead of
            // being thrown, so this call does not fail for its callers.
            withContext(Dispatchers.IO) {
                runCatching {
                    val oaidResult = OaidProvider.getWithStatus(context)
                    // 缓存 OAID 原值。
                    oaidResult.oaid?.let { preferences.setCachedOaid(it) }
                    val request = ActivationReportRequest(
                        oaid = oaidResult.oaid,
                        androidId = androidId(),
                        oaidStatus = oaidResult.status,
                        manufacturer = "xiaomi",
                        brand = Build.BRAND,
                        model = Build.MODEL,
                        osVersion = "Android ${Build.VERSION.RELEASE}",
                        appVersion = "1.0.0",
                    )
                    val resp = activationApi.report(request)
                    // A null status from the provider is logged as OK.
                    val status = oaidResult.status ?: "OK"
                    if (!resp.isSuccess) {
                        runCatching { Log.w(TAG, "report rejected oaidStatus=$status msg=${resp.msg}") }
                        Timber.tag(TAG).w("激活上报被拒绝: %s", resp.msg)
                    } else {
                        preferences.markActivationReported()
                        runCatching { Log.i(TAG, "report ok oaidStatus=$status") }
                    }
                }.onFailure {
                    // 网络异常等 —— 下次启动再补报，不阻断 App 主流程。
                    runCatching { Log.w(TAG, "report failed: ${it.javaClass.simpleName}") }
                    Timber.tag(TAG).w(it, "激活上报失败，下次启动重试")
                }
            }
        }
    }

    /**
     * Returns null when the setting is missing or blank, so a blank ID is sent as null.
     */
    private fun androidId(): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotBlank() }

    private companion object { const val TAG = "Activation" }
}
