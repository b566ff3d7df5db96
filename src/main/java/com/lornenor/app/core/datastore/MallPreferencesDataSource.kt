/*
 * Persists a user session, device identifiers and a set of boolean flags in one Preferences
 * DataStore. Session reads go through the `session` flow, which rebuilds a UserSession on each
 * store emission and refreshes an in-memory cache as a side effect. saveSession, updateTokens and
 * clearSession write the store first and then update that cache directly. Blocking accessors serve
 * callers outside coroutines, and the user-id accessor prefers the cache. Flags read as false when
 * absent.
 */
package com.lornenor.app.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.booleanPreferencesKey as booleanKey
import androidx.datastore.preferences.core.longPreferencesKey as longKey
import androidx.datastore.preferences.core.stringPreferencesKey as stringKey
import com.lornenor.app.core.model.UserSession
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class MallPreferencesDataSource @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) {
    /**
     * Volatile so a cache written on a coroutine thread is seen by blocking readers on other
     * threads; stays null until the session flow has been collected once or a write method has
     * run.
     */
    @Volatile
    private var latestSession: UserSession? = null

    /**
     * Cold flow: every collection maps each store emission, turning a missing expiry into 0L and
     * leaving other missing fields null.
     */
    val session: Flow<UserSession> = dataStore.data.map { prefs ->
        UserSession(
            userId = prefs[Keys.USER_ID],
            mobile = prefs[Keys.MOBILE],
            accessToken = prefs[Keys.ACCESS_TOKEN],
            refreshToken = prefs[Keys.REFRESH_TOKEN],
            expiresTime = prefs[Keys.EXPIRES_TIME] ?: 0L,
        ).also {
            // Runs only while someone collects, so the cache fills only after a collector or a
            // first() call.
            latestSession = it
        }
    }

    /** Returns the stored visitor id, generating and persisting a random UUID on first use. */
    suspend fun getOrCreateVisitorId(): String {
        val existing = dataStore.data.first()[Keys.VISITOR_ID]
        // A blank stored id counts as missing and is replaced with a fresh one.
        if (!existing.isNullOrBlank()) {
            return existing
        }
        val newId = UUID.randomUUID().toString()
        dataStore.edit { it[Keys.VISITOR_ID] = newId }
        return newId
    }

    /** Cached OAID, or null when none is stored. */
    suspend fun getCachedOaid(): String? {
        val cached = dataStore.data.first()[Keys.CACHED_OAID]
        // A blank stored value reads as null, which matches setCachedOaid never storing blanks.
        return cached?.takeIf { it.isNotBlank() }
    }

    suspend fun setCachedOaid(oaid: String) {
        val normalized = oaid.trim()
        // Whitespace-only input is ignored and keeps whatever OAID was stored before.
        if (normalized.isEmpty()) return
        dataStore.edit { it[Keys.CACHED_OAID] = normalized }
    }

    @Throws(InterruptedException::class)
    fun getAccessTokenBlocking(): String? {
        // Blocks the calling thread until the first emission; a failure in the flow becomes null
        // instead of propagating.
        return runBlocking {
            runCatching { session.first().accessToken }.getOrNull()
        }
    }

    fun getLoggedInUserIdBlocking(): Long? {
        // Uses the cache when present and falls back to one blocking store read only when it is
        // null. A user id is returned only with a non-blank access token, so a session with userId
        // 42 and accessToken "" yields null.
        val cached = latestSession
        val fromCacheOrRead = cached ?: runCatching {
            runBlocking { session.first() }
        }.getOrNull()
        return fromCacheOrRead
            ?.takeIf { !it.accessToken.isNullOrBlank() }
            ?.userId
    }

    suspend fun saveSession(session: UserSession) {
        dataStore.edit { prefs ->
            val userId = session.userId
            // Null fields are removed, not kept, so the stored record mirrors the given session;
            // the expiry is always written.
            if (userId != null) prefs[Keys.USER_ID] = userId else prefs.remove(Keys.USER_ID)
            val mobile = session.mobile
            if (mobile != null) prefs[Keys.MOBILE] = mobile else prefs.remove(Keys.MOBILE)
            val accessToken = session.accessToken
            if (accessToken != null) prefs[Keys.ACCESS_TOKEN] = accessToken else prefs.remove(Keys.ACCESS_TOKEN)
            val refreshToken = session.refreshToken
            if (refreshToken != null) prefs[Keys.REFRESH_TOKEN] = refreshToken else prefs.remove(Keys.REFRESH_TOKEN)
            prefs[Keys.EXPIRES_TIME] = session.expiresTime
        }
        // Set after edit returns, so an edit that throws leaves the cache unchanged.
        latestSession = session
    }

    suspend fun updateTokens(accessToken: String?, refreshToken: String?, expiresTime: Long?) {
        dataStore.edit { prefs ->
            if (accessToken != null) prefs[Keys.ACCESS_TOKEN] = accessToken else prefs.remove(Keys.ACCESS_TOKEN)
            if (refreshToken != null) prefs[Keys.REFRESH_TOKEN] = refreshToken
            if (expiresTime != null) prefs[Keys.EXPIRES_TIME] = expiresTime
        }
        // Applies the same rules to the cache and leaves a null cache null. With a cached refresh
        // token "r1", updateTokens("a2", null, null) yields access "a2", refresh "r1" and an
        // unchanged expiry.
        latestSession = latestSession?.copy(
            accessToken = accessToken,
            refreshToken = refreshToken ?: latestSession?.refreshToken,
            expiresTime = expiresTime ?: latestSession?.expiresTime ?: 0L,
        )
    }

    suspend fun clearSession() {
        dataStore.edit { prefs ->
            prefs.remove(Keys.ACCESS_TOKEN)
            prefs.remove(Keys.REFRESH_TOKEN)
            prefs.remove(Keys.EXPIRES_TIME)
            prefs.remove(Keys.USER_ID)
            prefs.remove(Keys.MOBILE)
        }
        // An empty session rather than null, so getLoggedInUserIdBlocking reads this cache and
        // skips the store. Visitor id, OAID and flags stay untouched.
        latestSession = UserSession()
    }

    suspend fun markYouxiangMatched() {
        dataStore.edit { prefs -> prefs[Keys.YOUXIANG_MATCHED] = true }
    }

    val youxiangMatched: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[Keys.YOUXIANG_MATCHED] ?: false
    }

    val privacyAgreed: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[Keys.PRIVACY_AGREED] ?: false
    }

    suspend fun setPrivacyAgreed() {
        dataStore.edit { prefs -> prefs[Keys.PRIVACY_AGREED] = true }
    }

    suspend fun isActivationReported(): Boolean {
        val prefs = dataStore.data.first()
        return prefs[Keys.ACTIVATION_REPORTED] ?: false
    }

    suspend fun markActivationReported() {
        dataStore.edit { prefs -> prefs[Keys.ACTIVATION_REPORTED] = true }
    }

    val personalizedAdsEnabled: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[Keys.PERSONALIZED_ADS] ?: false
    }

    /**
     * Unlike the mark methods, this can set the flag back to false.
     */
    suspend fun setPersonalizedAdsEnabled(enabled: Boolean) {
        dataStore.edit { prefs -> prefs[Keys.PERSONALIZED_ADS] = enabled }
    }

    val memberCardActivated: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[Keys.MEMBER_CARD_ACTIVATED] ?: false
    }

    suspend fun markMemberCardActivated() {
        dataStore.edit { prefs -> prefs[Keys.MEMBER_CARD_ACTIVATED] = true }
    }

    val memberPromptShown: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[Keys.MEMBER_PROMPT_SHOWN] ?: false
    }

    suspend fun markMemberPromptShown() {
        dataStore.edit { prefs -> prefs[Keys.MEMBER_PROMPT_SHOWN] = true }
    }

    /**
     * The string names are the stored identifiers, so renaming one makes the values already saved
     * under it unreadable.
     */
    private object Keys {
        val ACCESS_TOKEN = stringKey("access_token")
        val REFRESH_TOKEN = stringKey("refresh_token")
        val EXPIRES_TIME = longKey("expires_time")
        val USER_ID = longKey("user_id")
        val MOBILE = stringKey("mobile")
        val VISITOR_ID = stringKey("visitor_id")
        val CACHED_OAID = stringKey("cached_oaid")

        val YOUXIANG_MATCHED = booleanKey("youxiang_matched")
        val PRIVACY_AGREED = booleanKey("privacy_agreed")
        val ACTIVATION_REPORTED = booleanKey("activation_reported")

        /** Personalized advertising consent flag. Default false. */
        val PERSONALIZED_ADS = booleanKey("personalized_ads")
        val MEMBER_CARD_ACTIVATED = booleanKey("member_card_activated")
        /** Marks that the member prompt has been shown. */
        val MEMBER_PROMPT_SHOWN = booleanKey("member_prompt_shown")
    }
}
