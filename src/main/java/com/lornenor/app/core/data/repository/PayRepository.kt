package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.WalletRecord

interface PayRepository {
    /** 钱包余额（分）。 */
    suspend fun getWalletBalance(): Result<Long>

    /** 钱包流水，新的在前。 */
    suspend fun getWalletRecords(pageNo: Int, pageSize: Int): Result<List<WalletRecord>>
}
