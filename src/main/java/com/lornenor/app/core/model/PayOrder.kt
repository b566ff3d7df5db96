/*
 * Models a pay order, the channels it can be paid through, and the result of submitting a payment.
 * Each channel's code is the value PayRepositoryImpl puts in the submit request.
 */
package com.lornenor.app.core.model

/** 支付单；price 为应付金额（分），status 0 待支付、10 已支付。 */
data class PayOrder(
    val id: Long,
    val orderId: Long,
    val orderNo: String,
    val price: Long,
    val status: Int,
) {
    val isPaid: Boolean get() = status == PAID

    companion object {
        const val PAID = 10
    }
}

/** 支付渠道：钱包余额由后端直接扣款；支付宝 / 微信交给各自的 SDK。 */
enum class PayChannel(val code: String, val label: String) {
    WALLET("wallet", "钱包余额"),
    ALIPAY("alipay_app", "支付宝"),
    WECHAT("wx_app", "微信支付"),
}

/** 提交支付的回答：已支付，或交给第三方 SDK 的参数 [displayContent]。 */
data class PaySubmitResult(
    val paid: Boolean,
    val displayContent: String?,
)
