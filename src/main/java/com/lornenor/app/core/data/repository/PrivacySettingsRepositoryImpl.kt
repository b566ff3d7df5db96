/*
 * Delegates both members directly to MallPreferencesDataSource, with no caching or mapping. The
 * flow emits whatever that source emits, and writes go through its setter.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.datastore.MallPreferencesDataSource
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/** 开关保存在本地偏好（personalized_ads）。 */
class PrivacySettingsRepositoryImpl @Inject constructor(
    private val preferences: MallPreferencesDataSource,
) : PrivacySettingsRepository {
    override val personalizedAdsEnabled: Flow<Boolean> = preferences.personalizedAdsEnabled

    override suspend fun setPersonalizedAdsEnabled(enabled: Boolean) = preferences.setPersonalizedAdsEnabled(enabled)
}
