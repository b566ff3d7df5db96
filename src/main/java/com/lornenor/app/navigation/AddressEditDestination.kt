/*
 * Connects the address editor to navigation. It turns the optional id argument into a Long and
 * pops the back stack on back, cancel and save alike.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.address.AddressEditRoute

/**
 * 地址新建 / 编辑。
 */
internal class AddressEditDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val idArg = entry.arguments?.getString("id")
        // When the id argument is missing or not a number, for example "new", addressId is null. A
        // text such as "42" becomes 42L.
        val addressId = idArg?.toLongOrNull()
        AddressEditRoute(
            addressId = addressId,
            onBack = { navController.popBackStack() },
            onCancel = { navController.popBackStack() },
            onSave = { navController.popBackStack() },
        )
    }
}
