/*
 * Declares the payment operations the app needs: wallet balance and history, loading a pay order
 * and paying it through a chosen channel. Every call returns a Result instead of throwing.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.PayChannel
import com.lornenor.app.core.model.PayOrder
import com.lornenor.app.core.model.PaySubmitResult
import com.lornenor.app.core.model.WalletRecord

interface PayRepository {
    /** 钱包余额（分）。 */
    suspend fun getWalletBalance(): Result<Long>

    /** 钱包流水，新的在前。 */
    suspend fun getWalletRecords(pageNo: Int, pageSize: Int): Result<List<WalletRecord>>

    suspend fun getPayOrder(id: Long): Result<PayOrder>

    /** 用 [channel] 支付；钱包余额不足时为失败。 */
    suspend fun submitPayOrder(id: Long, channel: PayChannel): Result<PaySubmitResult>
}
