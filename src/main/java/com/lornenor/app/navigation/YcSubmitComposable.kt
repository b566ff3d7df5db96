/*
 * Shows the submit step with a plain back callback and two forward exits, one to auth and one to
 * review, each of which replaces submit on the back stack.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.youxiang.YcSubmitRoute

internal class YcSubmitComposable(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val vm = ycFlowViewModel(navController, entry)
        val onAuth = remember(navController) {
            {
                navController.navigate("yc/auth") {
                    // If the flow was entered as verify, profile, submit, the stack becomes
                    // verify, profile, auth, so going back from auth lands on profile.
                    popUpTo("yc/submit") { inclusive = true }
                }
            }
        }
        val onBook = remember(navController) {
            {
                navController.navigate("yc/review") {
                    popUpTo("yc/submit") { inclusive = true }
                }
            }
        }
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        YcSubmitRoute(vm, onAuth, onBook, onBack)
    }
}
