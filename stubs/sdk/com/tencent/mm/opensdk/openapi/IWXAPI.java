/*
 * Stand-in for the WeChat open SDK's api (com.tencent.mm.opensdk.openapi.IWXAPI), which can't be had
 * here. Only the member the pay screen calls; WeChat is never installed here, so no payment can be
 * made through it and a payment answers unpaid.
 */
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {
    boolean isWXAppInstalled();
}
