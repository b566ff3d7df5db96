/*
 * Shows the review step with two remembered callbacks: one opens chat on top of review, and the
 * other leaves the whole flow.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.youxiang.YcReviewRoute

internal class YcReviewComposable(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val goChat = remember(navController) { { navController.navigate("chat") } }
        val exit = remember(navController) {
            {
                // Pops back to the youxiang entry and removes that entry too. The Boolean result
                // is dropped, so the lambda returns Unit.
                navController.popBackStack("youxiang", inclusive = true)
                Unit
            }
        }
        YcReviewRoute(goChat, exit)
    }
}
