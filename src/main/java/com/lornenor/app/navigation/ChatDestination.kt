/*
 * Hosts the chat screen as a navigation destination whose only action, back, pops this entry; the
 * back-stack entry's arguments are not read.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.mine.ChatRoute

internal class ChatDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        ChatRoute(
            onBack = { navController.popBackStack() }
        )
    }
}
