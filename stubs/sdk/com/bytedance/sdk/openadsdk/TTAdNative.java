/*
 * Stand-in for the Pangle ad SDK's loader (com.bytedance.sdk.openadsdk.TTAdNative). Every load
 * answers no fill: the listener's onError is called on the main thread with code 20001.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import java.util.List;

public final class TTAdNative {
    /** The SDK's error code for "no ad to return". */
    public static final int NO_FILL = 20001;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    TTAdNative() {
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        noFill(() -> listener.onError(NO_FILL, "no fill"));
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        noFill(() -> listener.onError(NO_FILL, "no fill"));
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        noFill(() -> listener.onError(NO_FILL, "no fill"));
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        noFill(() -> listener.onError(NO_FILL, "no fill"));
    }

    private static void noFill(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
