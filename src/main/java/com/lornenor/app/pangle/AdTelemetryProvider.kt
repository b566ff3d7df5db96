/*
 * Supplies the user, device and OAID identifiers. The last two are fetched through suspending
 * calls, and any of them may be null.
 */
package com.lornenor.app.pangle

/**
 * Identity values supplied to the ad integration.
 */
interface AdTelemetryProvider {
    fun currentUserId(): Long?

    suspend fun deviceId(): String?

    /**
     * The OAID, or null when its use is not allowed.
     */
    suspend fun oaidIfAllowed(): String?
}
