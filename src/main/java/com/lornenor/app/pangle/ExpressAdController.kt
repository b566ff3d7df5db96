/*
 * The view ads shown in pages (banner, native feed and draw feed) through the SDK's express ads:
 * request loads one ad for the slot's width and renders it, and the rendered view goes into
 * container. The SDK's callbacks go to ViewAdController's rendered, shown, clicked, fail and
 * dismissed (the ad's close menu).
 */
package com.lornenor.app.pangle

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo

abstract class ExpressAdController(
    activity: Activity,
    kind: AdKind,
    codeId: String,
    widthDp: Float,
    slot: Int = 0,
) : ViewAdController(activity, kind, codeId, widthDp, slot) {
    private var ad: TTNativeExpressAd? = null

    protected abstract fun load(native: TTAdNative, adSlot: AdSlot, listener: TTAdNative.NativeExpressAdListener)

    override fun request() {
        val adSlot = AdSlot.Builder().setCodeId(codeId).setExpressViewAcceptedSize(widthDp, 0f).build()
        load(TTAdSdk.getAdManager().createAdNative(activity), adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) = fail("load_failed", code, message)

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                val loaded = ads?.firstOrNull() ?: return fail("empty_response")
                if (disposed) return loaded.destroy()
                ad = loaded
                loaded.setExpressInteractionListener(interaction)
                loaded.setDislikeCallback(activity) { _, _, _ -> dismissed() }
                runCatching { loaded.render() }.onFailure { fail("render_exception", detail = it.javaClass.simpleName) }
            }
        })
    }

    private val interaction = object : TTNativeExpressAd.ExpressAdInteractionListener {
        override fun onAdClicked(view: View?, type: Int) = clicked()

        override fun onAdShow(view: View?, type: Int) = shown()

        override fun onRenderFail(view: View?, msg: String?, code: Int) = fail("render_failed", code, msg)

        override fun onRenderSuccess(view: View?, width: Float, height: Float) {
            if (view == null) return discard("missing_view")
            if (height <= 0f) return fail("render_failed", detail = "height=$height")
            (view.parent as? ViewGroup)?.removeView(view)
            container.removeAllViews()
            container.addView(view)
            rendered(height)
        }
    }

    // Express ads play and count impressions by themselves once on screen; nothing to switch.
    override fun setSdkActive(active: Boolean) = Unit

    override fun destroyAd() {
        ad?.destroy()
        ad = null
    }

    override fun sdkReady(): Boolean = ad?.mediationManager?.isReady == true

    override fun showEcpm(): MediationAdEcpmInfo? = ad?.mediationManager?.showEcpm
}

/** 横幅广告（首页轮播中的 SDK 横幅位）。 */
class BannerAdController(activity: Activity, codeId: String, widthDp: Float) :
    ExpressAdController(activity, AdKind.BANNER, codeId, widthDp) {
    override fun load(native: TTAdNative, adSlot: AdSlot, listener: TTAdNative.NativeExpressAdListener) =
        native.loadBannerExpressAd(adSlot, listener)
}

/** 信息流广告：draw 为竖版视频流样式，否则为原生信息流样式。 */
class FeedAdController(activity: Activity, codeId: String, widthDp: Float, slot: Int, private val draw: Boolean) :
    ExpressAdController(activity, AdKind.FEED, codeId, widthDp, slot) {
    override fun load(native: TTAdNative, adSlot: AdSlot, listener: TTAdNative.NativeExpressAdListener) =
        if (draw) native.loadExpressDrawFeedAd(adSlot, listener) else native.loadNativeExpressAd(adSlot, listener)
}
