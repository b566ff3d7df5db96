/*
 * Hosts the coupon list screen as a navigation destination, wiring its back action to pop this
 * entry.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.mine.CouponListRoute

internal class CouponListDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        CouponListRoute(
            onBack          = { navController.popBackStack() },
            onUseCoupon     = { navController.navigate(Routes.goodsList(null, null)) }
        )
    }
}
