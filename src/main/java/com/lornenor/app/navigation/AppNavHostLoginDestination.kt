/*
 * Hosts the login screen and gives it three exits. One is a plain back, one is a back that first
 * resets the tab choice on the screen below, and one pushes a protocol page picked by
 * ProtocolType.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.core.model.ProtocolType
import com.lornenor.app.feature.login.LoginRoute

internal class AppNavHostLoginDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Clears the requested tab on the previous screen before leaving.
        val onBackWithTab = remember(navController) { {
            // This has to run before the pop, because after popping, previousBackStackEntry would
            // point at a different entry. With no previous entry the write is skipped and only the
            // pop happens.
            navController.previousBackStackEntry?.savedStateHandle?.set("tab", null)
            navController.popBackStack()
            Unit
        } }
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onProtocol = remember(navController) { { type: ProtocolType -> navController.navigate(Routes.protocol(type)) } }
        LoginRoute(
            onBackWithTab = onBackWithTab,
            onBack = onBack,
            onNavigateProtocol = onProtocol
        )
    }
}
