/*
 * Loads protocol text from ProtocolApi on the IO dispatcher, and any failure is captured in the
 * Result.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.ProtocolType
import com.lornenor.app.core.network.api.ProtocolApi
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class ProtocolRepositoryImpl @Inject constructor(
    private val protocolApi: ProtocolApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : ProtocolRepository {
    override suspend fun getProtocol(type: ProtocolType): Result<String> = withContext(ioDispatcher) {
        // The enum constant's name, such as USER_AGREEMENT, is sent. Missing data or missing
        // content gives an empty string, reported as a success.
        runCatching { protocolApi.getProtocol(type.name).dataOrThrow()?.content.orEmpty() }
    }
}
