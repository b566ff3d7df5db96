/*
 * Connects the order-detail screen to navigation. It passes the orderId argument through and maps
 * back to popping the stack and pay to navigating to the Routes.pay path.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.order.OrderDetailRoute

/**
 * 订单详情。
 */
internal class OrderDetailDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Bundle.getLong gives 0L when the key is absent, and the elvis gives 0L when there is no
        // arguments bundle. Either way the screen gets 0.
        val orderId = entry.arguments?.getLong("orderId") ?: 0L
        OrderDetailRoute(
            orderId = orderId,
            onBack = { navController.popBackStack() },
            onPay = { oid, pid -> navController.navigate(Routes.pay(oid, pid)) },
        )
    }
}
