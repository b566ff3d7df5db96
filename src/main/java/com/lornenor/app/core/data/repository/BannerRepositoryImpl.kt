/*
 * Fetches banners for one position code on the IO dispatcher and returns the API's items directly,
 * without mapping.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.Banner
import com.lornenor.app.core.network.api.BannerApi
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class BannerRepositoryImpl @Inject constructor(
    private val bannerApi: BannerApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : BannerRepository {
    override suspend fun getBanners(position: Int): Result<List<Banner>> = withContext(ioDispatcher) {
        // The position is passed through as given, and a null list yields an empty one.
        runCatching { bannerApi.getBannerList(position).dataOrThrow().orEmpty() }
    }
}
