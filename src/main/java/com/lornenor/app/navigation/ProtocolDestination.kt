/*
 * Hosts the protocol text screen as a navigation destination, reading which protocol to show from
 * the entry's "type" argument.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.core.model.ProtocolType
import com.lornenor.app.feature.mine.ProtocolRoute

internal class ProtocolDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        val typeStr = entry.arguments?.getString("type")
        // valueOf throws on an unknown name and runCatching turns that into null, so "FOO" or a
        // missing argument both fall back to PRIVACY_POLICY.
        val type    = typeStr?.let { runCatching { ProtocolType.valueOf(it) }.getOrNull() }
            ?: ProtocolType.PRIVACY_POLICY
        ProtocolRoute(
            type   = type,
            onBack = { navController.popBackStack() }
        )
    }
}
