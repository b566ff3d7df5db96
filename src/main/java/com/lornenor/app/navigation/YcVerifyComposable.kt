/*
 * Opens the verify step of the yc flow. YcVerifyRoute gets a view model from ycFlowViewModel and
 * callbacks to go back, open the profile step or jump to review.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.youxiang.YcVerifyRoute

internal class YcVerifyComposable(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val vm = ycFlowViewModel(navController, entry)
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onProfile = remember(navController) { { navController.navigate("yc/profile") } }
        val onBook = remember(navController) {
            {
                navController.navigate("yc/review") {
                    // Removes yc/verify and everything above it before review is pushed, so going
                    // back from review never returns to verify.
                    popUpTo("yc/verify") { inclusive = true }
                }
            }
        }
        YcVerifyRoute(vm, onBack, onProfile, onBook)
    }
}
