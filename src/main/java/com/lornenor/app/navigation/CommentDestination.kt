/*
 * Connects the order-comment screen to navigation. It reads the orderId argument and wires the
 * back and completion callbacks.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.order.CommentRoute

/**
 * 订单评价。
 */
internal class CommentDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val orderId = entry.arguments?.getLong("orderId") ?: 0L
        CommentRoute(
            orderId = orderId,
            onBack = { navController.popBackStack() },
            onDone = { navController.popBackStack() },
        )
    }
}
