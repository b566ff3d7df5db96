/*
 * Payment bodies: the wallet balance, one pay order, the submit request with a pay order id and a
 * channel code, and the submit answer.
 */
package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/** 钱包：余额单位为分。 */
@Serializable
data class PayWalletDto(val balance: Long = 0)

@Serializable
data class PayOrderDto(
    val id: Long = 0,
    val orderId: Long = 0,
    val orderNo: String = "",
    val price: Long = 0,
    val status: Int = 0,
)

@Serializable
data class PaySubmitRequest(
    val id: Long,
    val channelCode: String,
)

/**
 * displayContent is nullable and stays null when the server sends none.
 */
@Serializable
data class PaySubmitDto(
    val status: Int = 0,
    val displayContent: String? = null,
)
