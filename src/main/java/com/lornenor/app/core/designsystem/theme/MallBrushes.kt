package com.lornenor.app.core.designsystem.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * "鸢尾" Iris 渐变集。
 */
object MallBrushes {
    /** 主行动按钮：[BrandPrimaryLight] → [BrandPrimary]。 */
    val primaryButton: Brush = Brush.horizontalGradient(
        listOf(BrandPrimaryLight, BrandPrimary),
    )

    /** 品牌 Logo 方块。 */
    val logo: Brush = Brush.linearGradient(
        listOf(BrandPrimaryLight, BrandPrimaryDark),
    )

    /** 加购按钮渐变。 */
    val addToCart: Brush = Brush.horizontalGradient(
        listOf(AccentOrangeLight, AccentOrange),
    )

    /** 钱包卡渐变。 */
    val walletCard: Brush = Brush.linearGradient(
        colors = listOf(BrandPrimary, PlumMid),
        start = Offset(0f, 0f),
        end = Offset(1000f, 600f),
    )

    /** 签到暖色渐变。 */
    val signWarm: Brush = Brush.linearGradient(
        colors = listOf(Color(0xFFFFFBF2), Color(0xFFF6E8C8)),
        start = Offset(0f, 0f),
        end = Offset(1000f, 600f),
    )

    /** 优惠券浅底渐变。 */
    val couponBlue: Brush = Brush.linearGradient(
        colors = listOf(ChipBlueBg, Color(0xFFDCD3FB)),
        start = Offset(0f, 0f),
        end = Offset(1000f, 600f),
    )

    /** 优惠券票根。 */
    val couponStub: Brush = Brush.linearGradient(
        colors = listOf(BrandPrimaryLight, BrandPrimary),
    )

    /**
     * Banner hero 遮罩 —— 水平方向，从左侧实色渐隐到右侧透明。
     * 停靠点 0/.42/.6/.84/1。
     */
    val heroScrim: Brush = Brush.horizontalGradient(
        0.00f to PlumDeep,
        0.42f to PlumDeep,
        0.60f to PlumDeep.copy(alpha = 0.72f),
        0.84f to PlumDeep.copy(alpha = 0.08f),
        1.00f to Color.Transparent,
    )

    /** 深紫对角渐变（从左上到右下）。 */
    val obsidianCard: Brush = Brush.linearGradient(
        colors = listOf(Color(0xFF2A1F57), Color(0xFF191236)),
        start = Offset(0f, 0f),
        end = Offset(1000f, 700f),
    )

    /** 弹窗深色渐变，方向接近竖直。 */
    val obsidianDialog: Brush = Brush.linearGradient(
        colors = listOf(Color(0xFF2B1F5C), Color(0xFF171033)),
        start = Offset(0f, 0f),
        end = Offset(400f, 1000f),
    )

    /** 头像背景渐变。 */
    val avatar: Brush = Brush.linearGradient(
        colors = listOf(Iris, Color(0xFF8A6DF0)),
    )

    /** 免邮进度填充（左紫→右绿，水平）。 */
    val freeShipProgress: Brush = Brush.horizontalGradient(
        colors = listOf(Iris, Jade),
    )

    /** 券面对角渐变。 */
    val couponFace: Brush = Brush.linearGradient(
        colors = listOf(Color(0xFF241B4B), Color(0xFF432E96)),
        start = Offset(0f, 0f),
        end = Offset(600f, 900f),
    )

    /**
     * 备用渐变色，共 6 组。
     *
     * 每组为 `(colorFrom, colorTo)` 一对。
     */
    val feedFallbacks: List<List<Color>> = listOf(
        listOf(PlumSoft, Iris),
        listOf(Berry, Color(0xFF7A1338)),
        listOf(PlumMid, Jade),
        listOf(Color(0xFF8A6DF0), IrisHover),
        listOf(Champagne, Color(0xFFB8894F)),
        listOf(Jade, Color(0xFF14584F)),
    )

    /**
     * 页面头部竖直渐变：[PlumDeep] → 70% 处 [PlumSoft] → 底部透明。
     *
     * 底面高度要在拿到 Density 后才知道，所以用函数按高度生成 Brush。
     *
     * 用法：
     * ```
     * Box(
     *     Modifier
     *         .fillMaxWidth()
     *         .height(180.dp)
     *         .background(MallBrushes.header(with(LocalDensity.current) { 180.dp.toPx() })),
     * )
     * ```
     *
     * @param heightPx 底面高度（px），渐变的终点 y
     */
    fun header(heightPx: Float): Brush = Brush.verticalGradient(
        0f to PlumDeep,
        0.70f to PlumSoft,
        1f to Color(0x003D2E78),
        startY = 0f,
        endY = heightPx,
    )
}
