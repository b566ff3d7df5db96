/*
 * Builds the goods list screen: it reads an optional keyword and category id from the entry's
 * arguments and passes them, along with remembered back, product and search callbacks, to
 * GoodsListRoute.
 */
package com.lornenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lornenor.app.feature.catalog.GoodsListRoute
import java.net.URLDecoder

internal class GoodsListComposable(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A blank keyword argument is treated as absent.
        val keyword = entry.arguments?.getString("keyword")?.ifBlank { null }?.let {
            URLDecoder.decode(it, "UTF-8")
        }
        // A missing or non-numeric value such as "12a" gives null, while "42" gives 42.
        val categoryId = entry.arguments?.getString("categoryId")?.toLongOrNull()

        val back = remember(navController) { { navController.popBackStack(); Unit } }
        val openProduct = remember(navController) {
            { id: Long -> navController.navigate(Routes.productDetail(id)) }
        }
        val openSearch = remember(navController) { { navController.navigate("search") } }
        GoodsListRoute(
            keyword,
            categoryId,
            back,
            openProduct,
            openSearch,
        )
    }
}
