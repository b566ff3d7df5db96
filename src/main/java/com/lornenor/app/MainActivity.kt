package com.lornenor.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.lornenor.app.core.datastore.MallPreferencesDataSource
import com.lornenor.app.pangle.PangleAdStartup
import com.lornenor.app.privacy.PrivacyConsentGate
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/** 唯一的 Activity：隐私协议门禁之后进入应用导航。 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var preferences: MallPreferencesDataSource

    @Inject
    lateinit var ads: PangleAdStartup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ads.startAfterConsent(this)
        setContent {
            PrivacyConsentGate(
                preferences = preferences,
                onAgreed = { lifecycleScope.launch { preferences.setPrivacyAgreed() } },
            ) {
            }
        }
    }
}
