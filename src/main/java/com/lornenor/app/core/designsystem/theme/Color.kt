package com.lornenor.app.core.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * 鸢尾 Iris 色板。
 */

// ── 品牌紫调色板（鸢尾）─────────────────────────────
/** 深紫 */
val PlumDeep  = Color(0xFF1E163F)
/** 中紫 */
val PlumMid   = Color(0xFF2C215A)
/** 柔紫 */
val PlumSoft  = Color(0xFF3D2E78)

// ── 品牌主色（鸢尾）─────────────────────────────────
/** 品牌主色 */
val Iris          = Color(0xFF563BD6)
/** 品牌主色激活态 */
val IrisHover    = Color(0xFF462DC0)
/** 品牌主色浅底 */
val IrisSoft   = Color(0xFFEFEBFD)
/** 品牌主色描边 */
val IrisBorder = Color(0xFFD9D1FA)
/** 优惠/价格语义色 */
val Berry         = Color(0xFFCC1D56)
/** 优惠/价格语义：深色 */
val BerryDark     = Color(0xFFA61444)
/** 优惠/价格语义：浅底 */
val BerrySoft    = Color(0xFFFDECF2)

// ── 功能色 ─────────────────────────────────────────
/** 功能色 · 成功 */
val Jade         = Color(0xFF0E8A78)
/** 功能色浅底 · 成功态底 */
val JadeSoft    = Color(0xFFE6F6F3)
/** 琥珀 */
val Champagne          = Color(0xFFE8C98A)
/** 琥珀浅底 */
val ChampagneSoft     = Color(0xFFF0D9A8)

// ── 中性底 ─────────────────────────────────────────
/** 中性底 · 页面 canvas */
val Canvas         = Color(0xFFF3F2F7)
/** 中性底 · 输入框凹底 / muted 块 */
val SurfaceWell  = Color(0xFFECEAF3)
/** 中性底 · 选中卡片 / 输入框微底 */
val SurfaceTint  = Color(0xFFF8F7FC)
/** 中性底 · 分隔线 */
val BorderLine     = Color(0xFFE2DFEC)
/** 中性底 · 次强调描边 */
val BorderStrong     = Color(0xFFCCC7DD)

// ── 文字色 ─────────────────────────────────────────
/** 文字色 · 主标题 / 核心文本 */
val Ink          = Color(0xFF17132B)
/** 文字色 · 次级信息文本 */
val Ink2         = Color(0xFF4E4869)
/** 文字色 · 弱化说明文本 */
val InkMuted         = Color(0xFF706A8A)
/** 文字色 · 最浅文字 */
val InkFaint         = Color(0xFF8F89A8)

// ── 中性色 ─────────────────────────────────────────
/** 蒙层 */
val Scrim         = Color(0x8F17132B)

// ── 阴影（Android 用半透明色 + elevation 模拟）─────────────
/** 常规卡片阴影 */
val ShadowSoft = Color(0x0B1E163F)
/** 浮层 / overlay 阴影 */
val ShadowFloat = Color(0x241E163F)

// ── 向后兼容别名（旧 token → 新归属）─────────────────
/** 品牌主色 = Iris */
val BrandPrimary  = Iris
/** 品牌主色浅色（渐变起点） */
val BrandPrimaryLight = Color(0xFF6C55E0)
/** 品牌深色 = PlumDeep */
val BrandPrimaryDark  = PlumDeep
/** 品牌深色 别名 */
val BrandDeep  = BrandPrimaryDark
/** 旧名 → 品牌主色 */
@Deprecated("语义已改为鸢尾紫，请用 BrandPrimary", ReplaceWith("BrandPrimary"))
val MallRed         = BrandPrimary
/** 价格红 = Berry */
val PriceRed       = Berry

/** 旧名 → 价格红 */
@Deprecated("请用 PriceRed 或 Berry", ReplaceWith("PriceRed"))
val MallBerry       = PriceRed

/** = Champagne */
val AccentOrange = Champagne
/** = ChampagneSoft */
val AccentOrangeLight  = ChampagneSoft
/** 成功绿 = Jade */
val SuccessGreen        = Jade
/** 成功绿浅 */
val SuccessGreenLight = Color(0xFF2FB09A)
/** 成功底 = JadeSoft */
val SuccessBg    = JadeSoft
/** 失败态底 = BerrySoft */
val FailBg          = BerrySoft

/** 文字色 · 主标题 / 核心文本 = Ink */
val TextPrimary   = Ink
/** 深中性色 = TextPrimary */
val NeutralInk        = TextPrimary
/** 二级文字 = Ink2 */
val TextSecondary    = Ink2
/** 弱化说明文本 = InkMuted */
val TextMuted        = InkMuted
/** 最浅文字 = InkFaint */
val TextLighter        = InkFaint
/** 占位文字 */
val TextPlaceholder     = Color(0xFFA8A3BE)
/** 纯白 */
val NeutralWhite              = Color(0xFFFFFFFF)
/** 页面底 = Canvas */
val PageBackground    = Canvas
/** = PageBackground */
val RailBackground  = PageBackground
/** 中性底 · 输入框凹底 / muted 块 = SurfaceWell */
val InputBackground        = SurfaceWell
/** 中性底 · 选中卡片 / 输入框微底 = SurfaceTint */
val InputBackgroundAlt       = SurfaceTint
/** 品牌主色浅底 = IrisSoft */
val ChipBlueBg       = IrisSoft
/** 选中卡片底（与 InputBackgroundAlt 同值，旧名保留） */
val SelectedCardBg     = InputBackgroundAlt
/** 深色面 */
val SurfaceDark         = Color(0xFF121212)
/** 中性底 · 分隔线 = BorderLine */
val DividerColor = BorderLine
/** 卡片描边 = DividerColor */
val BorderCard         = DividerColor
/** 输入框描边 = BorderCard */
val BorderInput       = BorderCard
/** 中性底 · 次强调描边 = BorderStrong */
val BorderMed         = BorderStrong
/** 未选中单选圈 = BorderMed */
val RadioOff          = BorderMed
/** 箭头灰 */
val ChevronGray        = Color(0xFFA8A3BE)
/** = AccentOrange */
val GoldText           = AccentOrange
/** 微信支付绿 */
val WechatGreen       = Color(0xFF09BB07)
/** 支付宝蓝 */
val AlipayBlue       = Color(0xFF1677FF)

// ── 组件专属色 ─────────────────────────────────────────
/** 蒙层 = Scrim */
val OverlayMask      = Scrim
/** Toast 底色 */
val ToastBg = Color(0xEB17132B)
