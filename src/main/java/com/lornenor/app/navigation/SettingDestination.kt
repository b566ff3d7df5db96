/*
 * Hosts the settings screen as a navigation destination, turning each of its actions into a
 * back-stack operation. Address list and account deletion are reached by literal route strings,
 * and protocol pages by a route built from the chosen type.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.mine.SettingRoute

internal class SettingDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        SettingRoute(
            onBack            = { navController.popBackStack() },
            onToAddress       = { navController.navigate("address-list") },
            onOpenProtocol    = { type -> navController.navigate(Routes.protocol(type)) },
            onDeleteAccount   = { navController.navigate("delete-account") },
            onLoggedOut       = { navController.popBackStack() }
        )
    }
}
