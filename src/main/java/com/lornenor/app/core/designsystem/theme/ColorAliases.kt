/*
 * Re-exports the theme colors under lowercase names, so both spellings refer to the same values.
 */
package com.lornenor.app.core.designsystem.theme

// ── 小写别名：部分页面按小写名导入同一组色值 ─────────────
val plumDeep = PlumDeep
val iris = Iris
val irisSoft = IrisSoft
val berry = Berry
val jade = Jade
val champagne = Champagne
val canvas = Canvas
val surfaceWell = SurfaceWell
val surfaceTint = SurfaceTint
val borderLine = BorderLine
val ink = Ink
val ink2 = Ink2
val inkMuted = InkMuted
val inkFaint = InkFaint
/**
 * inkPrimary and textPrimary are both TextPrimary; there is no separate ink-based primary color.
 */
val inkPrimary = TextPrimary
val shadowFloat = ShadowFloat
val brandPrimary = BrandPrimary
val textPrimary = TextPrimary
val textSecondary = TextSecondary
val textMuted = TextMuted
val neutralWhite = NeutralWhite
val pageBackground = PageBackground
val chevronGray = ChevronGray
