/*
 * Hosts the product detail screen for the spuId read from the entry's arguments and links its
 * actions to the stack. Buying pushes a checkout route with an id and a count, and login pushes
 * "login". The cart and home actions return to the "main" entry after storing a tab index in its
 * saved state for it to read.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.productdetail.ProductDetailRoute

internal class AppNavHostProductDetailDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A missing argument bundle falls back to 0L, and getLong also returns 0 when the key is
        // absent.
        val spuId = entry.arguments?.getLong("spuId") ?: 0L
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onBuyNow = remember(navController) { { skuId: Long, count: Int -> navController.navigate(Routes.checkoutBuyNow(skuId, count)) } }
        val onCartTab = remember(navController) { {
            // getBackStackEntry throws if "main" is not on the stack. The tab index 2 is written
            // before the pop, so it is already in place when main is shown again.
            val mainEntry = navController.getBackStackEntry("main")
            mainEntry.savedStateHandle.set("tab", 2)
            // With inclusive set to false, "main" stays and every entry above it is removed.
            navController.popBackStack("main", false)
            Unit
        } }
        val onLogin = remember(navController) { { navController.navigate("login"); Unit } }
        val onHomeTab = remember(navController) { {
            val mainEntry = navController.getBackStackEntry("main")
            // This follows the same path as the cart action, but stores tab index 0.
            mainEntry.savedStateHandle.set("tab", 0)
            navController.popBackStack("main", false)
            Unit
        } }
        ProductDetailRoute(
            spuId = spuId,
            onBack = onBack,
            onBuyNow = onBuyNow,
            onCartTab = onCartTab,
            onLoginRequired = onLogin,
            onHomeTab = onHomeTab
        )
    }
}
