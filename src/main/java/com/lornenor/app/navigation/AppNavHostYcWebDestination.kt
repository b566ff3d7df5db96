/*
 * Shows a web page screen whose title and URL come from the back stack entry's arguments, and
 * returns by popping one entry.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.youxiang.YcWebRoute

internal class AppNavHostYcWebDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Navigation has already decoded both query values once (Routes.ycWeb encodes them once),
        // so they are used as they are. A missing bundle or key yields an empty string.
        val title = entry.arguments?.getString("title") ?: ""
        val url = entry.arguments?.getString("url") ?: ""
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        YcWebRoute(title = title, url = url, onBack = onBack)
    }
}
