/*
 * Renders Pangle ads inside Compose for a home screen, one session per composition.
 * rememberPangleHomeAdSession keeps the session and closes it when it leaves composition.
 * PangleViewAd measures the available width and asks the session for a controller keyed by kind,
 * code id, slot and width. The ad's height goes back through onResult. Raising retryGeneration
 * changes the controller's remember key, which is how both a failed load and a scheduled refresh
 * get a new controller, and attachRendered decides when the container view is placed on screen.
 */
package com.lornenor.app.pangle

import android.app.Activity
import android.os.SystemClock
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.abs
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

private const val BANNER_STANDBY_LEAD_MS = 10_000L

private const val BANNER_STANDBY_RETRY_MS = 10_000L

/** 标识一个广告位：广告类型 + 广告位 + 同类型多位序号。 */
internal fun adKey(kind: AdKind, codeId: String, slot: Int): String = "$kind:$codeId#$slot"

/** 宽度差小于 2dp 视为同一宽度。 */
internal fun sameAdWidth(a: Float, b: Float): Boolean = abs(a - b) < 2f

@Composable
fun rememberPangleHomeAdSession(): PangleHomeAdSession {
    val context = LocalContext.current
    PangleAdRuntime.policy(context)
    val session = remember { PangleHomeAdSession() }
    // The session is closed only when this call leaves composition, because the remember above
    // keeps the same instance across recompositions.
    DisposableEffect(session) { onDispose(session::close) }
    return session
}

@Composable
fun PangleViewAd(
    session: PangleHomeAdSession,
    kind: AdKind,
    codeId: String,
    active: Boolean,
    onResult: (heightDp: Float) -> Unit,
    slot: Int = 0,
    attach: Boolean = true,
    visible: Boolean = active,
    factory: (activity: Activity, widthDp: Float) -> ViewAdController,
) {
    val context = LocalContext.current
    // Without an Activity in the context chain, nothing is rendered and no result is reported.
    val activity = context.findActivity() ?: return
    val sdkReady by PangleSdkInitializer.ready.collectAsStateWithLifecycle()
    val policy by PangleAdRuntime.config.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycleState by lifecycleOwner.lifecycle.currentStateFlow
        .collectAsStateWithLifecycle()
    val resumed = lifecycleState.isAtLeast(Lifecycle.State.RESUMED)
    // Effects call report, so they always reach the newest onResult without restarting when the
    // caller passes a new lambda.
    val report by rememberUpdatedState(onResult)

    // Restarts whenever codeId, active or resumed changes, so the 10-second wait starts over after
    // each pause and resume.
    LaunchedEffect(codeId, active, resumed) {
        if (!active || !resumed) return@LaunchedEffect
        // SDK 10 秒内仍未就绪时按无广告（高度 0）上报。
        if (withTimeoutOrNull(10_000L) { PangleSdkInitializer.ready.first { it } } != true) {
            report(0f)
        }
    }
    // Nothing is laid out until the SDK is ready, but the timeout effect above still runs.
    if (!sdkReady) return
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val widthDp = maxWidth.value
        if (!widthDp.isFinite() || widthDp <= 0f) return@BoxWithConstraints
        if (attach) {
            LaunchedEffect(kind, widthDp) {
                PangleAdRuntime.rememberAdWidth(activity, kind, widthDp)
            }
        }
        // This resets to 0 whenever the session, kind, code id, slot or width changes, so a width
        // change also gets a new controller.
        var retryGeneration by remember(session, kind, codeId, slot, widthDp) { mutableIntStateOf(0) }
        val controller = remember(session, kind, codeId, slot, widthDp, retryGeneration) {
            session.obtain(kind, codeId, slot, widthDp) { factory(activity, widthDp) }
        }
        DisposableEffect(controller, active, resumed) {
            // Deactivated on dispose, so the old controller is turned off before a replacement or
            // a key change takes effect.
            controller.setActive(active && resumed)
            onDispose { controller.setActive(false) }
        }
        val heightDp = controller.heightDp
        // Keyed on heightDp, so each height change is reported once, including a 0 height.
        LaunchedEffect(controller, heightDp) { report(controller.heightDp) }
        // A plain array rather than state, so writing it causes no recomposition. It limits each
        // controller to one retry even when visible or resumed toggles and restarts the effect.
        val retryHandled = remember(controller) { booleanArrayOf(false) }
        LaunchedEffect(controller, controller.retryPending, active, visible, resumed) {
            if (!controller.retryPending || !active || !visible || !resumed || retryHandled[0]) {
                return@LaunchedEffect
            }
            // 失败重试：等 SDK 就绪、重试间隔到期后换用新的控制器。
            PangleSdkInitializer.ready.first { it }
            delay(controller.retryDelayMs)
            // If the controller was disposed during the wait, no retry is scheduled.
            if (controller.disposed) return@LaunchedEffect
            retryHandled[0] = true
            retryGeneration++
        }

        // 加载或展示时间变化后，按投放设置重新排期刷新。
        LaunchedEffect(controller, active, resumed, policy) {
            controller.updateRetention()
            if (!active || !resumed) return@LaunchedEffect
            snapshotFlow { controller.loadedAt to controller.shownAt }
                .collectLatest { (loadedAt, shownAt) ->
                    val lastEventAt = maxOf(loadedAt ?: 0L, shownAt ?: 0L)
                    // Zero or less for both times means nothing has loaded or shown yet, so no
                    // refresh is scheduled.
                    if (lastEventAt <= 0L) return@collectLatest
                    // For example, with last event 1000, bannerRefreshMs 30000 and now 20000, it waits
                    // 11000 ms. If the time has already passed, it waits 0. collectLatest cancels
                    // the wait when either timestamp changes.
                    delay((lastEventAt + policy.bannerRefreshMs - SystemClock.elapsedRealtime()).coerceAtLeast(0L))
                    PangleSdkInitializer.ready.first { it }
                    if (controller.disposed) return@collectLatest
                    retryGeneration++
                }
        }
        if (attachRendered(attach, resumed, heightDp, controller.disposed)) {
            // Banners get a fixed height from the reported value, while other kinds take their
            // height from the view.
            val adModifier = if (kind == AdKind.BANNER) {
                Modifier
                    .fillMaxWidth()
                    .height(heightDp.dp)
            } else {
                Modifier.fillMaxWidth()
            }
            // 先从原父布局移除，保证广告容器只附着在一处。
            key(controller) {
                // Because it is wrapped in key(controller), a new controller creates a new
                // AndroidView and runs factory again. With no update block, the container is never
                // swapped in place.
                AndroidView(
                    factory = {
                        val view = controller.container
                        (view.parent as? ViewGroup)?.removeView(view)
                        view
                    },
                    modifier = adModifier,
                )
            }
        }
    }
}

/** 需要附着、页面已恢复、有高度且控制器未销毁时才渲染广告视图。 */
internal fun attachRendered(attach: Boolean, resumed: Boolean, heightDp: Float, disposed: Boolean): Boolean =
    attach && resumed && heightDp > 0f && !disposed

/**
 * The ad controllers of one home composition, one per ad key. obtain hands back a key's live
 * controller while its width still fits and no refresh is due; otherwise it adopts a prefetched one
 * or builds one, gives it the quick-retry rule of the ad policy and starts it. close destroys all.
 */
class PangleHomeAdSession {
    private val controllers = mutableMapOf<String, ViewAdController>()
    /** Quick retries used per key since its last impression. */
    private val quickRetries = mutableMapOf<String, Int>()

    fun obtain(
        kind: AdKind,
        codeId: String,
        slot: Int,
        widthDp: Float,
        factory: () -> ViewAdController,
    ): ViewAdController {
        val key = adKey(kind, codeId, slot)
        controllers[key]?.let { existing ->
            if (reusable(existing, widthDp)) return existing
            existing.destroy()
        }
        val controller = PangleAdPrefetcher.take(kind, codeId, slot, widthDp) ?: factory()
        controller.quickRetryIndex = quickRetries[key] ?: 0
        controller.onImpressionReset = { quickRetries.remove(key) }
        controller.onRetryableFailure = {
            val config = PangleAdRuntime.config.value
            if (controller.quickRetryIndex >= config.quickRetryMaxCount) {
                null
            } else {
                quickRetries[key] = ++controller.quickRetryIndex
                config.quickRetryDelayMs(controller.quickRetryIndex)
            }
        }
        controllers[key] = controller
        controller.start("home_${kind.name.lowercase()}")
        return controller
    }

    private fun reusable(controller: ViewAdController, widthDp: Float): Boolean {
        if (controller.disposed || controller.retryPending || !sameAdWidth(controller.widthDp, widthDp)) return false
        val lastEventAt = maxOf(controller.loadedAt ?: 0L, controller.shownAt ?: 0L)
        return lastEventAt <= 0L ||
            SystemClock.elapsedRealtime() - lastEventAt < PangleAdRuntime.config.value.bannerRefreshMs
    }

    fun close() {
        controllers.values.forEach(ViewAdController::destroy)
        controllers.clear()
        quickRetries.clear()
    }

    /** 首页信息流原生广告位；prefetch 时只加载不激活，加载失败或被关闭时调用 onClosed。 */
    @Composable
    fun NativeFeedAd(slotIndex: Int, prefetch: Boolean, modifier: Modifier, onClosed: () -> Unit) =
        FeedAd(FEED_NATIVE_CODE_ID, draw = false, slotIndex, prefetch, modifier, onClosed)

    /** 首页信息流 draw（竖版视频）广告位。 */
    @Composable
    fun DrawFeedAd(slotIndex: Int, prefetch: Boolean, modifier: Modifier, onClosed: () -> Unit) =
        FeedAd(FEED_DRAW_CODE_ID, draw = true, slotIndex, prefetch, modifier, onClosed)

    @Composable
    private fun FeedAd(codeId: String, draw: Boolean, slotIndex: Int, prefetch: Boolean, modifier: Modifier, onClosed: () -> Unit) {
        val closed by rememberUpdatedState(onClosed)
        Box(modifier) {
            PangleViewAd(
                session = this@PangleHomeAdSession,
                kind = AdKind.FEED,
                codeId = codeId,
                active = !prefetch,
                onResult = { heightDp -> if (heightDp == 0f) closed() },
                slot = slotIndex,
            ) { activity, widthDp -> FeedAdController(activity, codeId, widthDp, slotIndex, draw) }
        }
    }

    companion object {
        const val FEED_NATIVE_CODE_ID = "102000001"
        const val FEED_DRAW_CODE_ID = "102000002"
    }
}
