/*
 * Serves as a plain () -> Unit callback that asks the view model to refresh the cart count each
 * time it runs.
 */
package com.lornenor.app.navigation

internal class MainScreenCartRefresh(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshCartCount()
    }
}
