/*
 * Turns a hex string into a Color: "#112233" becomes opaque 0xFF112233, eight digits are used as
 * given, and anything else yields fallback.
 */
package com.lornenor.app.core.designsystem.diy

import androidx.compose.ui.graphics.Color

/** 解析 DIY 配置里的 `#RRGGBB` / `#AARRGGBB` 颜色，空或非法时用 [fallback]。 */
fun parseHexColor(hex: String, fallback: Color): Color {
    val digits = hex.trim().removePrefix("#")
    val value = digits.toLongOrNull(16) ?: return fallback
    return when (digits.length) {
        6 -> Color(0xFF000000 or value)
        8 -> Color(value)
        else -> fallback
    }
}
