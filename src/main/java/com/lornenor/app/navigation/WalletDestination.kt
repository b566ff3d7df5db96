/*
 * Hosts the wallet screen as a navigation destination: back pops this entry, and the coupon action
 * pushes the coupon list above the wallet.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.mine.WalletRoute

internal class WalletDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        WalletRoute(
            onBack           = { navController.popBackStack() },
            onNavigateCoupon = { navController.navigate("coupon-list") }
        )
    }
}
