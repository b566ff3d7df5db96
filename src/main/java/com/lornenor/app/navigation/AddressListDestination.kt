/*
 * Shows the address list for management only. It passes pickMode = false and routes each edit
 * request to the address-edit destination.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.address.AddressListRoute

/**
 * 地址管理列表。 // 非 pick 模式下不选中，只提供编辑
 */
internal class AddressListDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AddressListRoute(
            pickMode = false,
            onBack = { navController.popBackStack() },
            onAddressEdit = { id -> navController.navigate(Routes.addressEdit(id)) },
            onAddressSelect = {},
        )
    }
}
