/*
 * Sets whether status bar icons are dark for the window hosting this view. It returns with no
 * effect when the view's context is not an Activity, and it reapplies the flag after every
 * successful composition.
 */
package com.lornenor.app.navigation

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/** 状态栏图标深浅：dark = true 时深色图标（浅色背景页）。 */
@Composable
fun StatusBarIcons(dark: Boolean) {
    val view = LocalView.current
    val window = (view.context as? Activity)?.window ?: return
    SideEffect {
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = dark
    }
}
