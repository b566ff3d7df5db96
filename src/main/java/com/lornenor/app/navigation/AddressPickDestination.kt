/*
 * Reuses the address list in pick mode to return a chosen address id to the screen that opened it,
 * passing it through that screen's SavedStateHandle.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.address.AddressListRoute

/**
 * 地址选择。 // 选定后通过 SavedStateHandle 写回上一条 BackStackEntry 并返回。
 */
internal class AddressPickDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The selection is written under "selectedAddressId" before popping, while
        // previousBackStackEntry still refers to the caller. If there is no previous entry, the
        // write is skipped but the pop still happens.
        AddressListRoute(
            pickMode = true,
            onBack = { navController.popBackStack() },
            onAddressEdit = { id -> navController.navigate(Routes.addressEdit(id)) },
            onAddressSelect = { id ->
                navController.previousBackStackEntry
                    ?.savedStateHandle
                    ?.set("selectedAddressId", id)
                navController.popBackStack()
            },
        )
    }
}
