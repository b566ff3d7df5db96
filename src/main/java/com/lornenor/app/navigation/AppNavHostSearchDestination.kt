/*
 * Hosts the search screen. Back pops one entry, and choosing a result pushes the product detail
 * route for that product id.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.catalog.SearchRoute

internal class AppNavHostSearchDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // Each click pushes a new detail entry with no single-top option, so repeated clicks stack
        // several detail screens.
        val onProductClick = remember(navController) { { id: Long -> navController.navigate(Routes.productDetail(id)) } }
        SearchRoute(
            onBack = onBack,
            onOpenProduct = onProductClick
        )
    }
}
