/*
 * Stand-in for the WeChat open SDK's factory (com.tencent.mm.opensdk.openapi.WXAPIFactory), which
 * can't be had here. Only the members the pay screen calls.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {}

    public static IWXAPI createWXAPI(Context context, String appId) {
        return () -> false;
    }
}
