/* Stand-in for the Pangle ad SDK's ad manager (com.bytedance.sdk.openadsdk.TTAdManager). */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    static final TTAdManager INSTANCE = new TTAdManager();

    private TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
