package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/** 钱包：余额单位为分。 */
@Serializable
data class PayWalletDto(val balance: Long = 0)
