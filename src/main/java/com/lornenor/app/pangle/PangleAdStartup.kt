/*
 * Joins the ad parts to the app once privacy consent is given (at once when it was given on an
 * earlier start): attaches the event reporter, starts the SDK, fetches the ad policy and applies
 * it, refetching it every configRefreshSeconds. The reporter's send ticker runs while the activity
 * is started, and stopping the activity flushes what is queued.
 */
package com.lornenor.app.pangle

import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.lornenor.app.core.data.repository.AdPolicyRepository
import com.lornenor.app.core.datastore.MallPreferencesDataSource
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Singleton
class PangleAdStartup @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferences: MallPreferencesDataSource,
    private val policyRepository: AdPolicyRepository,
    val reporter: AdEventReporter,
) {
    fun startAfterConsent(owner: LifecycleOwner) {
        owner.lifecycleScope.launch {
            preferences.privacyAgreed.first { it }
            PangleAdRuntime.attachReporter(reporter)
            owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) = reporter.start()

                override fun onStop(owner: LifecycleOwner) = reporter.stopAndFlush()
            })
            PangleSdkInitializer.start(context)
            while (true) {
                policyRepository.getAdPolicy()
                    .onSuccess { PangleAdRuntime.updateConfig(context, it) }
                    .onFailure { Log.w("PangleAds", "event=cloud_policy_failed error=${it.message}") }
                delay(PangleAdRuntime.config.value.refreshIntervalMs)
            }
        }
    }
}
