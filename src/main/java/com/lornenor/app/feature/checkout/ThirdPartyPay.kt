/*
 * 第三方渠道的 SDK 调用（阻塞，放在 IO 线程）：支付宝 PayTask、微信开放 SDK。答 null 表示渠道未报错、
 * 以后端支付单状态为准；否则为未付的原因。
 */
package com.lornenor.app.feature.checkout

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.alipay.sdk.app.PayTask
import com.lornenor.app.core.model.PayChannel
import com.tencent.mm.opensdk.openapi.WXAPIFactory

internal fun payThroughSdk(activity: Activity, channel: PayChannel, orderInfo: String): String? = when (channel) {
    // payV2 blocks until the Alipay flow ends. Only a resultStatus of exactly "9000" returns null;
    // any other status returns memo, or the default reason when memo is blank.
    PayChannel.ALIPAY -> PayTask(activity).payV2(orderInfo, true).let { result ->
        if (result["resultStatus"] == "9000") null else result["memo"].orEmpty().ifBlank { "支付未完成" }
    }
    PayChannel.WECHAT -> if (WXAPIFactory.createWXAPI(activity, null).isWXAppInstalled) null else "未安装微信"
    PayChannel.WALLET -> null
}

/**
 * tailrec walks baseContext until it reaches an Activity; any Context that is neither an Activity
 * nor a ContextWrapper yields null.
 */
internal tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
