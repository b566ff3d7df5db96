/*
 * Connects the express-tracking screen to navigation. It supplies the orderId argument and pops
 * the back stack on back.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.order.ExpressRoute

/**
 * 物流轨迹。
 */
internal class ExpressDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing bundle or a missing key both end as 0L, the same fallback the other order
        // screens use.
        val orderId = entry.arguments?.getLong("orderId") ?: 0L
        ExpressRoute(
            orderId = orderId,
            onBack = { navController.popBackStack() },
        )
    }
}
