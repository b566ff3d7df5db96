/*
 * Stand-in for the Pangle ad SDK entry point (com.bytedance.sdk.openadsdk.TTAdSdk), which can't be
 * had here. Only the members the app calls: init stores the config, start answers success on the
 * main thread, and every ad load made through its TTAdNative answers no fill.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static volatile TTAdConfig config;
    private static volatile boolean ready;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config == null) {
                callback.fail(4000, "sdk not initialised");
            } else {
                ready = true;
                callback.success();
            }
        });
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return TTAdManager.INSTANCE;
    }
}
