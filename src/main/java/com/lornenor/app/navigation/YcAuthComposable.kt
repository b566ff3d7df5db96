/*
 * Shows the auth step, giving YcAuthRoute the flow view model, a back callback and a result
 * callback that closes out the earlier yc steps.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.youxiang.YcAuthRoute

internal class YcAuthComposable(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val vm = ycFlowViewModel(navController, entry)
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onResult = remember(navController) {
            {
                navController.navigate("yc/result") {
                    // Pops yc/verify and every yc step above it, auth included, so yc/result takes
                    // the place verify held and going back leaves the flow entirely.
                    popUpTo("yc/verify") { inclusive = true }
                }
            }
        }
        YcAuthRoute(vm, onBack, onResult)
    }
}
