/*
 * Stand-in for the Alipay app-pay SDK (com.alipay.sdk.app.PayTask), which can't be had here.
 * Only the members the pay screen calls; no payment can be made, so every payment answers unpaid
 * (resultStatus 6001, the status of a payment left unfinished).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {}

    /** Runs the payment for [orderInfo]; answers resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
