/*
 * Builds the result screen of the youxiang flow from a view model that ycFlowViewModel gives for
 * this entry, plus two navigation callbacks. Going back leaves the whole flow at once, while
 * opening a link pushes a web screen on top.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.youxiang.YcResultRoute

internal class AppNavHostYcResultDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val vm = ycFlowViewModel(navController, entry)
        // The pop goes back to the "youxiang" destination and removes it too, so every screen of
        // the flow leaves the stack together. The trailing Unit makes the lambda a () -> Unit.
        val onBack = remember(navController) { { navController.popBackStack("youxiang", inclusive = true); Unit } }
        val onNavigateWeb = remember(navController) {
            { name: String, url: String -> navController.navigate(Routes.ycWeb(name, url)) }
        }
        YcResultRoute(
            viewModel = vm,
            onBack = onBack,
            onNavigateWeb = onNavigateWeb
        )
    }
}
