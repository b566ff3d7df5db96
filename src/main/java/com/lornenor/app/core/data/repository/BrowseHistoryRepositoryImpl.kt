/*
 * Serves browse-history paging and clearing from BrowseHistoryApi on the IO dispatcher, wrapping
 * each outcome in Result.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.BrowseHistory
import com.lornenor.app.core.network.api.BrowseHistoryApi
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class BrowseHistoryRepositoryImpl @Inject constructor(
    private val browseHistoryApi: BrowseHistoryApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : BrowseHistoryRepository {
    override suspend fun getPage(page: Int, pageSize: Int): Result<List<BrowseHistory>> = withContext(ioDispatcher) {
        // page and pageSize go to the API as given, and a null page comes back as an empty list.
        runCatching { browseHistoryApi.getHistoryPage(page, pageSize).dataOrThrow().orEmpty() }
    }

    override suspend fun clean(): Result<Unit> = withContext(ioDispatcher) {
        // Only success or failure matters here, so the response data is discarded.
        runCatching { browseHistoryApi.cleanHistory().dataOrThrow(); Unit }
    }
}
