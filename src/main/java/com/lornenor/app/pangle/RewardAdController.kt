/*
 * The member reward video through the SDK. start loads it; once cached the controller reports a
 * height of 1 (the video plays full screen, so the height only marks it ready), and the first
 * setActive(true) after that plays it. onReward runs when the SDK grants the reward; closing the
 * video ends the controller.
 */
package com.lornenor.app.pangle

import android.app.Activity
import android.os.Bundle
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo

class RewardAdController(
    activity: Activity,
    codeId: String,
    private val onReward: () -> Unit,
) : ViewAdController(activity, AdKind.MEMBER_REWARD, codeId, widthDp = 0f) {
    private var ad: TTRewardVideoAd? = null
    private var played = false

    override fun request() {
        val adSlot = AdSlot.Builder().setCodeId(codeId).build()
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) = fail("load_failed", code, message)

            override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                if (ad == null) return fail("empty_response")
                this@RewardAdController.ad = ad
                ad.setRewardAdInteractionListener(interaction)
                rendered(1f)
            }
        })
    }

    private val interaction = object : TTRewardVideoAd.RewardAdInteractionListener {
        override fun onAdShow() = shown()

        override fun onAdVideoBarClick() = clicked()

        override fun onAdClose() = dismissed()

        override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
            if (isRewardValid) onReward()
        }
    }

    override fun setSdkActive(active: Boolean) {
        val loaded = ad ?: return
        if (!active || played) return
        played = true
        loaded.showRewardVideoAd(activity)
    }

    override fun destroyAd() {
        ad = null
    }

    override fun sdkReady(): Boolean = ad?.mediationManager?.isReady == true

    override fun showEcpm(): MediationAdEcpmInfo? = ad?.mediationManager?.showEcpm
}
