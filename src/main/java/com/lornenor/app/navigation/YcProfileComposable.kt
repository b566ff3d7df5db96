/*
 * Shows the profile step, giving YcProfileRoute the view model from the same
 * ycFlowViewModel(navController, entry) call the other yc steps make, a back callback and a
 * forward move to yc/submit.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.youxiang.YcProfileRoute

internal class YcProfileComposable(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val vm = ycFlowViewModel(navController, entry)
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onSubmit = remember(navController) { { navController.navigate("yc/submit") } }
        YcProfileRoute(vm, onBack, onSubmit)
    }
}
