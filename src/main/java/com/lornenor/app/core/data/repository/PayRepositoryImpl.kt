package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.WalletRecord
import com.lornenor.app.core.network.api.PayApi
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class PayRepositoryImpl @Inject constructor(
    private val payApi: PayApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : PayRepository {
    override suspend fun getWalletBalance(): Result<Long> = withContext(ioDispatcher) {
        runCatching { payApi.getWallet().dataOrThrow()?.balance ?: 0L }
    }

    override suspend fun getWalletRecords(pageNo: Int, pageSize: Int): Result<List<WalletRecord>> = withContext(ioDispatcher) {
        runCatching { payApi.getWalletRecords(pageNo, pageSize).dataOrThrow().orEmpty() }
    }
}
