/*
 * Builds the app's single navigation graph and keeps the system status bar icons in step with
 * whichever destination is on top. AppNavHost registers every screen by route string, including
 * typed path and query arguments and a nested "youxiang" graph for a multi-step flow. Each screen
 * function receives the shared NavHostController, so screens navigate by building these route
 * strings themselves. ycFlowViewModel lets the screens inside the nested graph share one view
 * model scoped to that graph's back stack entry.
 */
package com.lornenor.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.navigation
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lornenor.app.feature.youxiang.YcFlowViewModel
import com.lornenor.app.pangle.rememberPangleHomeAdSession

/**
 * Root composable; it owns the controller and the Pangle home ad session, so both live as long as
 * this composable stays in composition.
 */
@Composable
fun AppNavHost() {
    val navController = rememberNavController()
    val pangleSession = rememberPangleHomeAdSession()
    // Observing the current entry as state makes this composable recompose on every destination
    // change, which re-runs the status bar choice below.
    val currentEntry by navController.currentBackStackEntryAsState()
    // destination.route is the registered pattern, not the filled-in path, so an entry for
    // "product/42" reports "product/{spuId}" and the plain comparisons below still match.
    val route = currentEntry?.destination?.route
    // 除主页面外，按当前路由设置状态栏图标深浅
    if (route != null && route != "main") {
        // Light icons only for the two listed routes, dark everywhere else; for example route
        // "yc/profile" gives dark = false, while "search" gives dark = true.
        StatusBarIcons(dark = route != "member/reward" && route != "yc/profile")
    }

    NavHost(navController = navController, startDestination = "main") {
        composable("main") { mainScreen(navController, pangleSession) }

        // Both query arguments are nullable with a null default, so navigating to plain
        // "goods-list" is valid and the screen sees null for each.
        composable(
            route = "goods-list?keyword={keyword}&categoryId={categoryId}",
            arguments = listOf(
                navArgument("keyword") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("categoryId") { type = NavType.StringType; nullable = true; defaultValue = null },
            ),
        ) { goodsListScreen(navController) }
        composable("login") { loginScreen(navController) }
        // spuId is parsed as a Long, so a non-numeric path segment does not match this route.
        composable(
            route = "product/{spuId}",
            arguments = listOf(navArgument("spuId") { type = NavType.LongType }),
        ) { productScreen(navController) }
        composable("search") { searchScreen(navController) }
        // Every checkout argument arrives as a nullable String; any numeric or list parsing of
        // count or cartIds is left to the checkout screen.
        composable(
            route = "checkout?skuId={skuId}&count={count}&cartIds={cartIds}",
            arguments = listOf(navArgument("skuId") { type = NavType.StringType; nullable = true; defaultValue = null }, navArgument("count") { type = NavType.StringType; nullable = true; defaultValue = null }, navArgument("cartIds") { type = NavType.StringType; nullable = true; defaultValue = null }),
        ) { checkoutScreen(navController) }

        composable(
            route = "pay/{payOrderId}/{orderId}",
            arguments = listOf(
                navArgument("payOrderId") { type = NavType.LongType },
                navArgument("orderId") { type = NavType.LongType },
            ), 
        ) { payScreen(navController) }
        // Both ids are required Longs in the path, while fail is optional and null when the query
        // is absent.
        composable(
            route = "pay-result/{payOrderId}/{orderId}?fail={fail}",
            arguments = listOf(
                navArgument("payOrderId") { type = NavType.LongType },
                navArgument("orderId") { type = NavType.LongType },
                navArgument("fail") { type = NavType.StringType; nullable = true; defaultValue = null },
            ), 
        ) { payResultScreen(navController) }
        composable(
            route = "order-list?status={status}",
            arguments = listOf(navArgument("status") { type = NavType.StringType; nullable = true; defaultValue = null }),
        ) { orderListScreen(navController) }
        composable(
            route = "order-detail/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.LongType }), 
        ) { orderDetailScreen(navController) }
        composable(
            route = "express/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.LongType }), 
        ) { expressScreen(navController) }
        composable(
            route = "comment/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.LongType }), 
        ) { commentScreen(navController) }

        composable("address-list") { addressListScreen(navController) }
        composable("address-select") { addressSelectScreen(navController) }
        composable(
            route = "address-edit?id={id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType; nullable = true; defaultValue = null }),
        ) { addressEditScreen(navController) }

        composable("coupon-list") { couponListScreen(navController) }
        composable("wallet") { walletScreen(navController) }

        composable("settings") { settingsScreen(navController) }
        composable("delete-account") { deleteAccountScreen(navController) }
        composable(
            route = "protocol/{type}",
            arguments = listOf(navArgument("type") { type = NavType.StringType }),
        ) { protocolScreen(navController) }
        composable("history") { historyScreen(navController) }

        composable("chat") { chatScreen(navController) }
        composable("member/card") { memberCardScreen(navController) }
        composable("member/reward") { memberRewardScreen(navController) }

        // Navigating to "youxiang" opens "yc/verify"; the graph's own back stack entry stays below
        // the flow screens while any of them is shown.
        navigation(startDestination = "yc/verify", route = "youxiang") {
            composable("yc/verify") { ycVerifyScreen(navController) }
            composable("yc/review") { ycReviewScreen(navController) }
            composable("yc/profile") { ycProfileScreen(navController) }
            composable("yc/submit") { ycSubmitScreen(navController) }
            composable("yc/auth") { ycAuthScreen(navController) }
            composable("yc/result") { ycResultScreen(navController) }
            // title and url travel as query values, so a url holding reserved characters such as &
            // must be URI-encoded by the caller or it will be split into separate parameters.
            composable(
                route = "yc/web?title={title}&url={url}",
                arguments = listOf(
                    navArgument("title") { type = NavType.StringType; nullable = true; defaultValue = null },
                    navArgument("url") { type = NavType.StringType; nullable = true; defaultValue = null },
                ),
            ) { ycWebScreen(navController) }
        }
    }
}

/**
 * Returns the view model shared by all screens of the "youxiang" graph; it may only be called from
 * a destination inside that graph, since getBackStackEntry throws when the route is not on the
 * back stack.
 */
@Composable
internal fun ycFlowViewModel(navController: NavHostController, backStackEntry: NavBackStackEntry): YcFlowViewModel {
    // Keyed on the current entry so the back stack lookup runs once per destination rather than on
    // every recomposition.
    val parentEntry = remember(backStackEntry) {
        navController.getBackStackEntry("youxiang")
    }
    // Scoping to the parent entry keeps one instance alive across the whole flow and clears it
    // only when the "youxiang" graph is popped.
    return hiltViewModel<YcFlowViewModel>(parentEntry)
}
