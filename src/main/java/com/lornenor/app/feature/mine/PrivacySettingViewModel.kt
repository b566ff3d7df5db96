/*
 * Exposes the personalized-ads setting from PrivacySettingsRepository as a StateFlow and writes
 * changes back to it. No local copy is kept, so the shown value changes only when the repository's
 * flow emits.
 */
package com.lornenor.app.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.PrivacySettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class PrivacySettingViewModel @Inject constructor(
    private val repository: PrivacySettingsRepository,
) : ViewModel() {

    /**
     * Reads true until the first emission. Upstream collection stops 5 seconds after the last
     * subscriber leaves.
     */
    val personalizedAds: StateFlow<Boolean> =
        repository.personalizedAdsEnabled.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = true,
        )

    fun setPersonalizedAds(enabled: Boolean) {
        // Tied to viewModelScope, so an unfinished write is cancelled when the view model is
        // cleared.
        viewModelScope.launch {
            repository.setPersonalizedAdsEnabled(enabled)
        }
    }
}
