/*
 * Calls DiversionApi on the IO dispatcher and wraps each outcome in Result. Submitting a profile
 * first runs the profile's own checks, so bad input fails before any request is made.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.YouxiangItem
import com.lornenor.app.core.model.YouxiangProfile
import com.lornenor.app.core.network.api.DiversionApi
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class DiversionRepositoryImpl @Inject constructor(
    private val diversionApi: DiversionApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : DiversionRepository {
    override suspend fun showYouxiang(): Result<Boolean> = withContext(ioDispatcher) {
        // A null switch value reads as hidden.
        runCatching { diversionApi.getYouxiangSwitch().dataOrThrow() ?: false }
    }

    override suspend fun submitYouxiangProfile(profile: YouxiangProfile): Result<Int> = withContext(ioDispatcher) {
        // identityError runs first, and detailError runs only when identityError returns null. The
        // first message found is thrown and caught by runCatching, so the submit request is
        // skipped.
        runCatching {
            (profile.identityError() ?: profile.detailError())?.let { throw IllegalArgumentException(it) }
            // Only the match count is kept, and a null payload counts as 0 matches.
            diversionApi.submitProfile(profile).dataOrThrow()?.matchCount ?: 0
        }
    }

    override suspend fun authorizeYouxiang(): Result<Unit> = withContext(ioDispatcher) {
        runCatching { diversionApi.authorize().dataOrThrow(); Unit }
    }

    override suspend fun getYouxiangItems(): Result<List<YouxiangItem>> = withContext(ioDispatcher) {
        runCatching { diversionApi.getMatchedItems().dataOrThrow().orEmpty() }
    }
}
