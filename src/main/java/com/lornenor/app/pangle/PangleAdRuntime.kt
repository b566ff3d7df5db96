/*
 * Lazily builds one request policy whose per-key state is stored in the "pangle_request_policy"
 * preferences. Each key holds five suffixed entries: next, failures, request, impression and
 * failure. The cloud policy config lives in a StateFlow that the policy reads on every use, so an
 * update takes effect without rebuilding it. The file also remembers the last ad width per kind
 * and forwards request, click, impression and error events to an attached reporter. Events are
 * dropped when no reporter is attached.
 */
package com.lornenor.app.pangle

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import com.lornenor.app.core.common.util.ForegroundReturnGuard
import com.lornenor.app.core.model.AdPolicyConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object PangleAdRuntime {
    private var instance: AdRequestPolicy? = null
    private val mutableConfig = MutableStateFlow(AdPolicyConfig())
    val config: StateFlow<AdPolicyConfig> = mutableConfig.asStateFlow()
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    @Synchronized
    fun policy(context: Context): AdRequestPolicy {
        // Synchronized, so only one instance is ever built; after that the context argument is
        // ignored.
        instance?.let { return it }
        val prefs = context.applicationContext.getSharedPreferences("pangle_request_policy", Context.MODE_PRIVATE)
        // A cached config that fails to decode is skipped, leaving the default config in place.
        prefs.getString("cloud_config", null)?.let { cached ->
            runCatching { json.decodeFromString<AdPolicyConfig>(cached) }.getOrNull()?.let { mutableConfig.value = it }
        }
        return AdRequestPolicy(
            object : AdRequestPolicy.Store {
                // Missing entries read as zero, so an unseen key starts with no pending delay and
                // no failures.
                override fun read(key: String) = AdRequestPolicy.State(
                    prefs.getLong("$key:next", 0L),
                    prefs.getInt("$key:failures", 0),
                    prefs.getLong("$key:request", 0L),
                    prefs.getLong("$key:impression", 0L),
                    prefs.getLong("$key:failure", 0L),
                )
                override fun write(key: String, state: AdRequestPolicy.State) {
                    prefs.edit { putLong("$key:next", state.nextRequestAt); putInt("$key:failures", state.failures); putLong("$key:request", state.lastRequestAt); putLong("$key:impression", state.lastImpressionAt); putLong("$key:failure", state.lastFailureAt) }
                }
            },
            now = System::currentTimeMillis,
            config = { config.value },
        ).also { instance = it }
    }

    fun updateConfig(context: Context, config: AdPolicyConfig) {
        policy(context)
        context.applicationContext.getSharedPreferences("pangle_request_policy", Context.MODE_PRIVATE)
            .edit { putString("cloud_config", json.encodeToString(config)) }
        mutableConfig.value = config
        Log.i("PangleAds", "event=cloud_policy_applied splash_s=${config.splashCooldownSeconds} interval_s=${config.minRequestIntervalSeconds} banner_s=${config.bannerRefreshSeconds} unused_s=${config.unusedRetentionSeconds} retry_s=${config.retryFirstSeconds}/${config.retrySecondSeconds}/${config.retryMaxSeconds} quick_retry=${config.quickRetryMaxCount}(${config.quickRetryFirstMs}/${config.quickRetrySecondMs}ms) prefetch_screens=${config.feedPrefetchScreens} refresh_s=${config.configRefreshSeconds} feed_every=${config.feedAdIntervalProducts} feed_slots=${config.feedAdMaxSlots}")
    }

    fun rememberAdWidth(context: Context, kind: AdKind, widthDp: Float) {
        val prefs = context.applicationContext.getSharedPreferences("pangle_request_policy", Context.MODE_PRIVATE)
        // The read uses a default of 0f, so a stored 0 and an unset width look the same; the
        // comparison only skips a redundant write.
        if (prefs.getFloat("width:${kind.name}", 0f) == widthDp) return
        prefs.edit { putFloat("width:${kind.name}", widthDp) }
    }

    /**
     * Returns null when no width is stored or the stored width is not positive.
     */
    fun lastAdWidth(context: Context, kind: AdKind): Float? =
        context.applicationContext.getSharedPreferences("pangle_request_policy", Context.MODE_PRIVATE)
            .getFloat("width:${kind.name}", 0f).takeIf { it > 0f }

    @Volatile
    private var reporter: AdEventReporter? = null

    fun attachReporter(reporter: AdEventReporter) {
        // Volatile, so a reporter attached on one thread is seen by tracking calls on other
        // threads.
        this.reporter = reporter
    }

    fun trackRequest(type: AdEventType, codeId: String) {
        reporter?.trackRequest(type, codeId)
    }

    fun track(type: AdEventType, codeId: String, click: Boolean, ecpm: MediationAdEcpmInfo? = null) {
        // 点击会跳出应用，这里标记跳过接下来一次回到前台的处理。
        if (click) ForegroundReturnGuard.skipNext()
        // 取出 eCPM 连同 SDK 名随事件上报；读取失败时不带这两项上报。
        val (sdk, ecpmValue) = runCatching {
            // When ecpm is null, the elvis operator turns the result into a pair of nulls.
            ecpm?.let { it.sdkName to it.ecpm }
        }.getOrNull() ?: (null to null)
        reporter?.track(type, codeId, if (click) "CLICK" else "IMPRESSION", sdk, ecpmValue)
    }

    /** SDK 初始化失败时上报一次。 */
    fun sdkInitFailed(errorCode: Int? = null, errorMsg: String? = null) {
        // When no code is given, the reported code is "INIT_FAIL".
        reporter?.trackError(
            type = AdEventType.SDK,
            codeId = "",
            event = "SDK_INIT_FAIL",
            errorCode = errorCode?.toString() ?: "INIT_FAIL",
            errorMsg = errorMsg,
        )
    }
    fun event(
        kind: AdKind,
        codeId: String,
        event: String,
        attempt: AdRequestPolicy.Attempt? = null,
        code: Int? = null,
        detail: String? = null,
    ) {
        // An absent attempt or code is logged as 0.
        val attemptId = attempt?.id ?: 0L
        val safeCode = code ?: 0
        Log.i(
            "PangleAds",
            "kind=$kind slot=$codeId event=$event attempt=$attemptId code=$safeCode",
        )
        // Only events mapped to an error type are reported; for example, "load_timeout" becomes
        // LOAD_TIMEOUT, while "prefetch_adopted" is only logged.
        val errorType = when (event) {
            "load_timeout", "timeout", "render_timeout", "startup_timeout_or_unavailable" -> "LOAD_TIMEOUT"
            "missing_view", "oversize_discarded", "oversize_vertical_discarded", "not_express" -> "DISCARD"
            "render_failed", "load_failed", "request_exception", "empty_response", "render_exception" ->
                "LOAD_FAIL"
            else -> null
        } ?: return
        val adType = when (kind) {
            AdKind.SPLASH -> AdEventType.SPLASH
            AdKind.BANNER -> AdEventType.BANNER
            AdKind.MEMBER_REWARD -> AdEventType.MEMBER_REWARD
            AdKind.MEMBER_CARD -> AdEventType.MEMBER_CARD
            AdKind.FEED -> AdEventType.FEED
        }
        reporter?.trackError(
            type = adType,
            codeId = codeId.substringBefore('#'),
            event = errorType,
            errorCode = code?.toString() ?: event,
            errorMsg = detail?.takeIf { it.isNotBlank() } ?: event,
        )
    }
}
