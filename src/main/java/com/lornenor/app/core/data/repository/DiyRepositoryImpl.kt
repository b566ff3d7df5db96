/*
 * Loads DiyPage data through DiyApi. Both public calls share one helper and differ only in the
 * page type string they pass.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.DiyPage
import com.lornenor.app.core.network.api.DiyApi
import com.lornenor.app.core.network.model.ApiException
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class DiyRepositoryImpl @Inject constructor(
    private val diyApi: DiyApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : DiyRepository {
    override suspend fun getHomePage(): Result<DiyPage> = page("home")

    override suspend fun getUserPage(): Result<DiyPage> = page("user")

    /**
     * Runs on the IO dispatcher; a null page becomes an ApiException, which is returned as a
     * failed Result.
     */
    private suspend fun page(type: String): Result<DiyPage> = withContext(ioDispatcher) {
        runCatching { diyApi.getPage(type).dataOrThrow() ?: throw ApiException(message = "页面不存在") }
    }
}
