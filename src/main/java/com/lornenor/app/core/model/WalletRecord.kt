package com.lornenor.app.core.model

import kotlinx.serialization.Serializable

/** 钱包流水一条：price 为变动金额（分，支出为负），balance 为变动后余额。 */
@Serializable
data class WalletRecord(
    val id: Long = 0,
    val title: String = "",
    val price: Long = 0,
    val balance: Long = 0,
    val createTime: Long = 0,
)
