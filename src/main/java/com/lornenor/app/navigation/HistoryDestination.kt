/*
 * Hosts the browsing history screen as a navigation destination, where back pops this entry and
 * selecting an item opens its product detail.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.mine.HistoryRoute

internal class HistoryDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        HistoryRoute(
            onBack          = { navController.popBackStack() },
            onNavigateDetail = { id -> navController.navigate(Routes.productDetail(id)) }
        )
    }
}
