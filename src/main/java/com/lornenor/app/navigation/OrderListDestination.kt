/*
 * Connects the order-list screen to navigation. It reads an optional status filter from the
 * back-stack entry and turns the screen's back, detail, express and comment callbacks into
 * NavHostController calls whose paths come from Routes.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.order.OrderListRoute

/**
 * 订单列表。
 */
internal class OrderListDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val rawStatus = entry.arguments?.getString("status")
        // The status argument is carried as a string, so it is parsed here. A missing argument or
        // non-numeric text such as "abc" gives null, and the list then opens with no initial
        // status.
        val status = rawStatus?.toIntOrNull()
        OrderListRoute(
            initialStatus = status,
            onBack = { navController.popBackStack() },
            onOrderDetail = { id -> navController.navigate(Routes.orderDetail(id)) },
            onExpress = { id -> navController.navigate(Routes.express(id)) },
            onComment = { id -> navController.navigate(Routes.comment(id)) },
        )
    }
}
