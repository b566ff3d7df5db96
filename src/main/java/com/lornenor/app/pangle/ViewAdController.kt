/*
 * Drives one view-based ad from request to disposal. start asks the request policy for an attempt,
 * calls the subclass's SDK request and arms a 10-second load timeout on the main looper. The
 * subclass then reports SDK callbacks through rendered, shown, clicked, fail, discard and
 * dismissed. After rendering, an unused-retention timer expires the ad if it is never shown. Size,
 * load, show, disposal and retry state are Compose state, so the UI recomposes when they change.
 * destroy is final: it cancels both timers, reports the attempt as cancelled and releases the SDK
 * ad.
 */
package com.lornenor.app.pangle

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.FrameLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo

abstract class ViewAdController(
    val activity: Activity,
    val kind: AdKind,
    val codeId: String,
    val widthDp: Float,

    /** 同广告位下列表内的独立请求槽。 */
    val slot: Int = 0
) {
    val container = FrameLayout(activity)
    /**
     * -1 means not yet sized, 0 means collapsed after a failure or disposal, and a positive value
     * is the rendered height.
     */
    var heightDp by mutableFloatStateOf(-1f)
        private set
    var loadedAt by mutableStateOf<Long?>(null)
        private set
    var shownAt by mutableStateOf<Long?>(null)
        private set
    var disposed by mutableStateOf(false)
        private set
    var retryPending by mutableStateOf(false)
        private set
    /**
     * Delay returned by onRetryableFailure, meaningful only while retryPending is true.
     */
    var retryDelayMs = 0L
        private set

    val key get() = adKey(kind, codeId, slot)
    private val policy = PangleAdRuntime.policy(activity)
    private val handler = Handler(Looper.getMainLooper())
    private var started = false
    private var active = false
    private var attempt: AdRequestPolicy.Attempt? = null
    internal var onImpressionReset: (() -> Unit)? = null
    internal var onRetryableFailure: (() -> Long?)? = null
    internal var quickRetryIndex = 0
    /**
     * Posted by start and removed by rendered, fail and destroy, so it fires only when no outcome
     * arrives within 10 seconds.
     */
    private val timeout = Runnable { fail("load_timeout") }
    private val unusedTimeout = Runnable { updateRetention() }

    val idle get() = !started && !disposed && !retryPending

    fun start(trigger: String) {
        // started is never reset, so each controller issues at most one request.
        if (started || disposed) return
        started = true
        attempt = policy.acquire(kind, codeId, slot)
        // A null attempt means the policy refused this request, so the controller disposes itself
        // and collapses to 0 without calling the SDK.
        if (attempt == null) {
            event("suppressed_cooldown_or_inflight")
            destroy()
            heightDp = 0f
            return
        }
        event(trigger)
        handler.postDelayed(timeout, 10_000)
        PangleAdRuntime.trackRequest(eventType, codeId)
        // A throw from request goes through fail, which clears the timeout and settles the
        // attempt.
        runCatching { request() }
            .onFailure { fail("request_exception", detail = it.javaClass.simpleName) }
    }

    fun setActive(active: Boolean) {
        this.active = active
        if (!disposed) setSdkActive(active)
    }

    fun validatePending() {
        val loaded = loadedAt ?: return
        if (disposed || shownAt != null) return
        // With the ad loaded at 1000 ms and a retention of 60000 ms, this expires it at 61000 ms
        // or later.
        if (SystemClock.elapsedRealtime() - loaded >= PangleAdRuntime.config.value.unusedRetentionMs) {
            expire()
        } else if (!sdkReady()) {
            expire("sdk_not_ready")
        }
    }

    protected abstract fun request()
    protected abstract fun setSdkActive(active: Boolean)
    protected abstract fun destroyAd()
    protected abstract fun sdkReady(): Boolean
    protected abstract fun showEcpm(): MediationAdEcpmInfo?
    protected fun rendered(height: Float) {
        if (disposed) return
        handler.removeCallbacks(timeout)
        loadedAt = SystemClock.elapsedRealtime()
        heightDp = height
        // Re-applies the last flag given to setActive to the freshly rendered ad.
        setSdkActive(active)
        updateRetention()
        event("rendered")
    }
    protected fun shown() {
        // Only the first impression is tracked and reported to the policy.
        if (disposed || shownAt != null) return
        shownAt = SystemClock.elapsedRealtime()
        handler.removeCallbacks(unusedTimeout)
        attempt?.let { policy.shown(it) }
        onImpressionReset?.invoke()
        event("impression")
        PangleAdRuntime.track(eventType, codeId, false, showEcpm())
    }
    protected fun clicked() {
        if (disposed) return
        event("click")
        PangleAdRuntime.track(eventType, codeId, true)
    }
    protected fun fail(reason: String, code: Int? = null, detail: String? = null) {
        // When onRetryableFailure returns a delay, the SDK ad is torn down but the controller is
        // not disposed, so the owner can retry after retryDelayMs. Otherwise the attempt fails
        // hard and the controller is destroyed.
        if (disposed || retryPending) return
        onRetryableFailure?.invoke()?.let { delay ->
            attempt?.let { policy.softFail(it) }
            event(reason, code, detail)
            handler.removeCallbacks(timeout)
            handler.removeCallbacks(unusedTimeout)
            container.removeAllViews()
            destroyAd()
            // -1 keeps the slot pending instead of collapsed while the retry waits.
            heightDp = -1f
            retryDelayMs = delay
            retryPending = true
            return
        }
        attempt?.let { policy.failed(it) }
        event(reason, code, detail)
        destroy()
        heightDp = 0f
    }
    protected fun discard(reason: String) {
        if (disposed) return
        event(reason)
        destroy()
        heightDp = 0f
    }
    protected fun dismissed() {
        if (disposed) return
        event("dismissed")
        destroy()
        heightDp = 0f
    }

    fun expire(reason: String = "unused_expired") {
        // An ad that has been shown never expires.
        if (disposed || shownAt != null) return
        event(reason)
        destroy()
        heightDp = 0f
    }

    fun updateRetention() {
        handler.removeCallbacks(unusedTimeout)
        val loaded = loadedAt ?: return
        if (disposed || shownAt != null) return
        val remaining = loaded + PangleAdRuntime.config.value.unusedRetentionMs -
            SystemClock.elapsedRealtime()
        // Loaded at 1000 ms with a retention of 5000 ms and now at 4000 ms, remaining is 2000 ms,
        // so the check is posted again for 2000 ms.
        if (remaining <= 0) expire()
        else handler.postDelayed(unusedTimeout, remaining)
    }

    fun destroy() {
        if (disposed) return
        disposed = true
        handler.removeCallbacks(timeout)
        handler.removeCallbacks(unusedTimeout)
        attempt?.let { policy.cancelled(it) }
        container.removeAllViews()
        destroyAd()
        event("disposed")
    }

    private val eventType
        get() = when (kind) {
            AdKind.BANNER -> AdEventType.BANNER
            AdKind.MEMBER_REWARD -> AdEventType.MEMBER_REWARD
            AdKind.MEMBER_CARD -> AdEventType.MEMBER_CARD
            else -> AdEventType.FEED
        }

    internal fun event(event: String, code: Int? = null, detail: String? = null) {
        PangleAdRuntime.event(
            kind, if (slot == 0) codeId else "$codeId#$slot", event, attempt, code, detail
        )
    }
}
