/*
 * Loads the area tree through AreaApi on the IO dispatcher and maps each returned DTO to an Area
 * model.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.Area
import com.lornenor.app.core.network.api.AreaApi
import com.lornenor.app.core.network.model.dataOrThrow
import com.lornenor.app.core.network.model.toModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class AreaRepositoryImpl @Inject constructor(
    private val areaApi: AreaApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : AreaRepository {
    override suspend fun getAreaTree(): Result<List<Area>> = withContext(ioDispatcher) {
        // A null list becomes an empty one, and any thrown exception becomes a failed Result.
        runCatching { areaApi.getAreaTree().dataOrThrow().orEmpty().map { it.toModel() } }
    }
}
