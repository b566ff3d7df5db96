package com.lornenor.app.core.data.session

/**
 * Runs before the signed-in session changes (logout, account deletion, another user logging in),
 * while the previous session is still stored, so pending per-user data can be sent first.
 * Contributed into a `Set<SessionFlushHook>` with `@IntoSet`.
 */
interface SessionFlushHook {
    suspend fun onBeforeSessionChange()
}
