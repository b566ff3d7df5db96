/*
 * Parses the bundled raw resource city_data into Area models on the IO dispatcher. It serves as
 * the source of the area tree that needs no network.
 */
package com.lornenor.app.core.data.repository

import android.content.Context
import com.lornenor.app.R
import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.Area
import com.lornenor.app.core.network.model.AreaDto
import com.lornenor.app.core.network.model.toModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class CityRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : CityRepository {
    /**
     * Unknown JSON keys are skipped instead of failing the parse.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun getCityTree(): Result<List<Area>> = withContext(ioDispatcher) {
        runCatching {
            // use closes the stream even if reading fails, and the whole file is decoded as UTF-8.
            val text = context.resources.openRawResource(R.raw.city_data).use { it.readBytes().decodeToString() }
            // A malformed file throws here, and the exception becomes a failed Result.
            json.decodeFromString<List<AreaDto>>(text).map { it.toModel() }
        }
    }
}
