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
import java.net.URLDecoder

internal class AppNavHostYcWebDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Both arguments are URL-decoded as UTF-8, so "a%20b" becomes "a b" and "+" becomes a
        // space. A missing bundle or key yields an empty string.
        val title = entry.arguments?.getString("title")?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
        val url = entry.arguments?.getString("url")?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        YcWebRoute(title = title, url = url, onBack = onBack)
    }
}
