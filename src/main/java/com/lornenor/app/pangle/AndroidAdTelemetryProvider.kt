/*
 * Supplies the user, device and OAID identifiers used for ad telemetry, drawing on platform
 * settings, preferences and OaidProvider. The two suspend lookups store their results on this
 * instance, so repeated calls skip the slower reads, while the user id is read from preferences on
 * every call.
 */
package com.lornenor.app.pangle

import android.content.Context
import android.provider.Settings

import com.lornenor.app.activation.OaidProvider
import com.lornenor.app.core.datastore.MallPreferencesDataSource

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Production [AdTelemetryProvider]:
 *  - `deviceId`  : `Settings.Secure.ANDROID_ID`; falls back to the
 *    app-private visitor id.
 *  - `oaid`      : read from [OaidProvider] and cached in preferences.
 *    Refreshed at most once per instance. Returned only when the user has
 *    agreed to privacy and `personalizedAdsEnabled` is on.
 *  - `userId`    : the logged-in user id from preferences.
 *
 * Marked [Singleton] so the cached device id and the OAID refresh flag
 * are kept across the session.
 */
@Singleton
class AndroidAdTelemetryProvider @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferences: MallPreferencesDataSource,
) : AdTelemetryProvider {

    override fun currentUserId(): Long? = preferences.getLoggedInUserIdBlocking()

    @Volatile
    private var cachedDeviceId: String? = null

    override suspend fun deviceId(): String? {
        // Fast path: only a non-blank id is ever cached, so a null or blank result makes the next
        // call query again.
        cachedDeviceId?.let { return it }
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID,
        )
        // ANDROID_ID can be null/blank — fall back to the app-private visitor id.
        val resolved = androidId?.takeIf { it.isNotBlank() }
            ?: runCatching { preferences.getOrCreateVisitorId() }.getOrNull()
        if (!resolved.isNullOrBlank()) cachedDeviceId = resolved
        return resolved
    }

    @Volatile
    private var oaidRefreshed = false

    override suspend fun oaidIfAllowed(): String? {
        // Hard gate: only return OAID if the user has agreed to privacy AND
        // personalised ads are enabled. If reading the personalised-ads flag
        // fails, it is treated as enabled.
        val privacyAgreed = runCatching { preferences.privacyAgreed.first() }.getOrDefault(false)
        val personalized = runCatching { preferences.personalizedAdsEnabled.first() }
            .getOrDefault(true)
        // A failed privacy read counts as not agreed, so any read error results in null here.
        if (!privacyAgreed || !personalized) return null

        val cached = runCatching { preferences.getCachedOaid() }.getOrNull()
        // The first call on this instance always reads a fresh OAID, even when one is cached.
        // After that, a cached value is returned, but a null cache still triggers a re-read on
        // every call.
        if (oaidRefreshed && cached != null) return cached

        val fresh = withContext(Dispatchers.IO) {
            runCatching { OaidProvider.getWithStatus(context).oaid }.getOrNull()
        }
        // This is set even when the read failed, so the stored value is used from then on.
        oaidRefreshed = true
        // Example: if the fresh read is blank and the cached value is "x", this returns "x".
        if (fresh.isNullOrBlank()) return cached
        // Skips rewriting an identical value. A failed write is ignored, and the fresh value is
        // still returned.
        if (fresh != cached) {
            runCatching { preferences.setCachedOaid(fresh) }
        }
        return fresh
    }
}
