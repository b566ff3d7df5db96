/*
 * Runs the app's single screen host and ties activation reporting to privacy consent. Each create
 * reads the first stored consent value and reports at once if consent is already set. It then
 * passes the activity to the ad startup and shows the consent gate, with the navigation host as
 * the gate's content.
 */
package com.lornenor.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.lornenor.app.activation.ActivationReporter
import com.lornenor.app.core.datastore.MallPreferencesDataSource
import com.lornenor.app.navigation.AppNavHost
import com.lornenor.app.pangle.PangleAdStartup
import com.lornenor.app.privacy.PrivacyConsentGate
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** 唯一的 Activity：隐私协议门禁之后进入应用导航。 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var preferences: MallPreferencesDataSource

    @Inject
    lateinit var activationReporter: ActivationReporter

    @Inject
    lateinit var ads: PangleAdStartup

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hilt fills the injected fields during super.onCreate, so the lines below can use them
        // only after this call.
        super.onCreate(savedInstanceState)
        // 设备激活上报只在同意隐私协议之后：已同意则启动即补报，否则在同意时上报。
        lifecycleScope.launch { if (preferences.privacyAgreed.first()) activationReporter.reportIfNeeded() }
        ads.startAfterConsent(this)
        setContent {
            PrivacyConsentGate(
                preferences = preferences,
                onAgreed = {
                    lifecycleScope.launch {
                        // Saving consent finishes before reporting starts, because both run in
                        // order inside one coroutine.
                        preferences.setPrivacyAgreed()
                        activationReporter.reportIfNeeded()
                    }
                },
            ) {
                AppNavHost()
            }
        }
    }
}
