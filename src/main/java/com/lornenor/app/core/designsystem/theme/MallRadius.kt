package com.lornenor.app.core.designsystem.theme

/**
 * lornenor 圆角标尺。
 *
 * 值按 `dp`，无单位（调用方 `.dp` 直用）。
 */
object MallRadius {
    /** 6 —— 最小圆角 */
    val xs = 6

    /** 10 */
    val sm = 10

    /** 14 */
    val md = 14

    /** 18 */
    val lg = 18

    /** 24 —— 最大常规圆角 */
    val xl = 24

    /** 999 —— 完全圆角（Pill） */
    val pill = 999
}
