/*
 * Exposes the personalized-ads switch as an observable Flow and a suspending setter.
 */
package com.lornenor.app.core.data.repository

import kotlinx.coroutines.flow.Flow

/** 隐私设置：个性化推荐（个性化广告）开关。 */
interface PrivacySettingsRepository {
    val personalizedAdsEnabled: Flow<Boolean>

    suspend fun setPersonalizedAdsEnabled(enabled: Boolean)
}
