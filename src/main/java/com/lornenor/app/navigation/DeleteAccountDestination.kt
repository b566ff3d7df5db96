/*
 * Hosts the account deletion screen as a navigation destination, with separate outcomes for
 * cancelling and for a completed deletion.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.mine.DeleteAccountRoute

internal class DeleteAccountDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        DeleteAccountRoute(
            onBack   = { navController.popBackStack() },
            onDeleted = { navController.popBackStack("main", inclusive = false) }
        )
    }
}
