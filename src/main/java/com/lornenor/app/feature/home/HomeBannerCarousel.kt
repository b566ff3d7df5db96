/*
 * Builds the home screen's hero banner carousel. It mixes image or gradient posters, a member-card
 * page and banners drawn by the SDK ad slot passed in as sdkBanner. Each ad is first composed in a
 * zero-height placeholder until it reports a height into sdkHeights. A missing key keeps the ad
 * pending, a positive height moves it into the pager, and zero drops it. The pager is rebuilt
 * whenever the set of pages changes and reopens on the stored banner id. It advances by itself
 * only while the carousel is visible and the lifecycle is RESUMED.
 */
package com.lornenor.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.lornenor.app.core.designsystem.diy.parseHexColor
import com.lornenor.app.core.designsystem.theme.MallBrushes
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PlumDeep
import com.lornenor.app.core.designsystem.theme.PlumSoft
import com.lornenor.app.core.designsystem.theme.ShadowSoft
import com.lornenor.app.core.designsystem.theme.SurfaceWell
import com.lornenor.app.core.designsystem.theme.Champagne
import com.lornenor.app.core.model.Banner
import kotlinx.coroutines.delay
import java.util.Locale

/** 每页停留时长：内容 2.5s；SDK 广告页 8s。 */
private const val CONTENT_DWELL_MS = 2_500L
private const val AD_DWELL_MS = 8_000L
/**
 * The carousel's height when no ad is pending or loaded, and the minimum height in every case.
 */
private const val HERO_HEIGHT_DP = 158f
/**
 * Multiplied by the page width, so a 360dp wide page gives 180dp.
 */
private const val SDK_BANNER_HEIGHT_RATIO = 0.5f

/**
 * Lays out the SDK placeholders and the pager, and owns the state both of them share. sdkBanner is
 * called with the banner, an activity flag, a flag that is true only inside the pager, and a
 * callback that stores the reported height in dp.
 */
@Composable
internal fun HomeBannerCarousel(
    banners: List<Banner>,
    onOpenRoute: (String) -> Unit,
    onOpenMemberCard: () -> Unit,
    sdkBanner: @Composable (
        Banner,
        Boolean,
        Boolean,
        (Float) -> Unit,
    ) -> Unit,
) {
    // 三态：key 不存在=加载中仅零高度占位用于初始化 SDK；高度>0=有效可轮播；高度=0=无有效素材，从轮播页移除。
    val sdkHeights = remember(banners) { mutableStateMapOf<Long, Float>() }
    // Replaced with each value that observeAdViewport reports; its visible flag gates both ad
    // activation and auto-advance.
    var viewport by remember { mutableStateOf(AdViewport()) }
    // Kept outside the keyed pager so it survives a pager rebuild.
    var currentBannerId by remember { mutableStateOf<Long?>(null) }
    // Reading the snapshot map during composition makes this list recompute whenever an ad reports
    // a height.
    val carouselBanners = carouselPages(banners, sdkHeights)

    BoxWithConstraints(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = 14.dp, top = 12.dp, end = 14.dp)
                .observeAdViewport { viewport = it },
    ) {
        // Uses the full banner list, so a pending ad already reserves ad height before it joins
        // the pager, and the layout does not jump when it arrives.
        val sdkCarouselHeight = carouselHeightDp(maxWidth.value, banners, sdkHeights)

        // Keyed by id, so each pending ad keeps its own composition while the list changes. An ad
        // leaves this list once it reports any height that is not negative.
        pendingSdkBanners(banners, sdkHeights).forEach { banner ->
            key(banner.id) {
                Box(Modifier.fillMaxWidth().height(0.dp)) {
                    sdkBanner(banner, viewport.visible, false) { heightDp ->
                        sdkHeights[banner.id] = heightDp
                    }
                }
            }
        }

        // If there are no pages, only the invisible placeholders are composed.
        if (carouselBanners.isNotEmpty()) {
            // 轮播页集合变化时重建 pager，并按 currentBannerId 恢复当前页。
            key(carouselBanners) {
                HeroPager(
                    banners = carouselBanners,
                    height = sdkCarouselHeight.dp,
                    viewport = viewport,
                    currentBannerId = currentBannerId,
                    onCurrentBannerIdChange = { currentBannerId = it },
                    sdkHeights = sdkHeights,
                    onOpenRoute = onOpenRoute,
                    onOpenMemberCard = onOpenMemberCard,
                    sdkBanner = sdkBanner,
                )
            }
        }
    }
}

/**
 * Runs a HorizontalPager over the given pages. It reports page changes upward and runs the timed
 * auto-advance loop. It draws each page as a member card, an ad or a poster, and overlays a page
 * counter on non-ad pages.
 */
@Composable
private fun HeroPager(
    banners: List<Banner>,
    height: Dp,
    viewport: AdViewport,
    currentBannerId: Long?,
    onCurrentBannerIdChange: (Long) -> Unit,
    sdkHeights: MutableMap<Long, Float>,
    onOpenRoute: (String) -> Unit,
    onOpenMemberCard: () -> Unit,
    sdkBanner: @Composable (Banner, Boolean, Boolean, (Float) -> Unit) -> Unit,
) {
    val count = banners.size
    // Any ad page makes the pager finite, and auto-advance then wraps with modulo. Only ad-free
    // lists of two or more pages get the virtual Int.MAX_VALUE page range.
    val infinite = count > 1 && banners.none { it.isSdkAd }
    // Falls back to 0 when the stored id is null or no longer present. With count 3 the base is
    // 1073741823, which divides by 3, so index 2 starts on page 1073741825 and 1073741825 % 3 = 2.
    val index = banners.indexOfFirst { it.id == currentBannerId }.coerceAtLeast(0)
    // 无限轮播时从中间位置起步，并对齐到 count 的整数倍
    val start = if (infinite) Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2) % count + index else index
    // The initial page only applies when the state is created, which is why the caller's
    // key(carouselBanners) is needed to reapply start.
    val pagerState =
        rememberPagerState(initialPage = start, pageCount = { if (infinite) Int.MAX_VALUE else count })
    // Drives the counter badge below.
    val activeBanner = banners[pagerState.currentPage % count]

    // Keyed on pagerState only, so it keeps the banners list from when the pager was created. That
    // holds because a changed list rebuilds the pager.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect { page ->
            onCurrentBannerIdChange(banners[page % count].id)
        }
    }

    // 轮播只在可见且处于 RESUMED 时运行。
    val lifecycleOwner = LocalLifecycleOwner.current
    // Collected as state so that lifecycle changes restart the effect below.
    val lifecycleState by lifecycleOwner.lifecycle.currentStateFlow.collectAsStateWithLifecycle()
    // Any change in lifecycle state or visibility cancels the loop and starts it again, which also
    // resets the dwell timer.
    LaunchedEffect(pagerState, lifecycleState, viewport.visible) {
        if (count <= 1 || !viewport.visible || !lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) return@LaunchedEffect
        while (true) {
            val page = pagerState.currentPage
            // The dwell is chosen from the page shown when the wait begins.
            val dwell = if (banners[page % count].isSdkAd) AD_DWELL_MS else CONTENT_DWELL_MS
            delay(dwell)
            // If the user swiped during the wait or is still dragging, the loop skips the advance
            // and waits again from the new page.
            if (pagerState.currentPage != page || pagerState.isScrollInProgress) continue
            val nextPage =
                if (infinite) pagerState.currentPage + 1 else (pagerState.currentPage + 1) % count
            pagerState.animateScrollToPage(nextPage)
        }
    }

    val heroShape = RoundedCornerShape(18.dp)
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(height)
                .shadow(elevation = 10.dp, shape = heroShape, clip = false, ambientColor = ShadowSoft, spotColor = ShadowSoft)
                .clip(heroShape),
    ) {
        // Keeps one page on each side composed, so the next ad exists off screen; the isCurrent
        // check keeps it inactive there.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth().height(height),
            beyondViewportPageCount = 1,
            pageSpacing = 12.dp,
        ) { page ->
            val banner = banners[page % count]
            when {
                banner.isMemberCard() -> MemberCardBanner(onOpenMemberCard)
                banner.isSdkAd ->
                    // 仅当前页且轮播可见时激活广告；高度回写与零高度占位共用 sdkHeights。
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // Compares raw page indices, so only the settled page counts as current.
                        val isCurrent = viewport.visible && pagerState.currentPage == page
                        // If the reported height is 0, carouselPages drops this ad, the key
                        // changes and the pager rebuilds. It falls back to index 0 when the
                        // dropped ad was current.
                        sdkBanner(banner, isCurrent, true) { h -> sdkHeights[banner.id] = h }
                    }
                else -> HeroPoster(banner, onOpenRoute)
            }
        }

        // The badge is hidden on ad pages and when there is only one page.
        if (count > 1 && !activeBanner.isSdkAd) {
            Box(
                modifier =
                    Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 12.dp, bottom = 10.dp)
                        .clip(RoundedCornerShape(999.dp))
                        .background(PlumDeep.copy(alpha = 0.56f))
                        .padding(horizontal = 9.dp, vertical = 3.dp),
            ) {
                // Shows a 1-based position: with currentPage % count = 0 and count 5 it reads "01
                // / 05".
                Text(
                    String.format(Locale.US, "%02d / %02d", pagerState.currentPage % count + 1, count),
                    color = NeutralWhite.copy(alpha = 0.9f),
                    fontSize = 10.5.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 13.sp,
                )
            }
        }
    }
}

/**
 * Keeps every non-ad banner, and ads only once their height is positive. A missing entry reads as
 * -1 and is left out. Order is preserved.
 */
fun carouselPages(
    banners: List<Banner>,
    adHeights: Map<Long, Float>,
): List<Banner> =
    banners.filter { banner ->
        !banner.isSdkAd || (adHeights[banner.id] ?: -1f) > 0f
    }

/**
 * Ads with no reported height, or a negative one, are the ones still composed in zero-height
 * placeholders.
 */
fun pendingSdkBanners(
    banners: List<Banner>,
    adHeights: Map<Long, Float>,
): List<Banner> =
    banners.filter { banner ->
        banner.isSdkAd && (adHeights[banner.id] ?: -1f) < 0f
    }

/**
 * Returns the pager height in dp. Ads count unless they reported exactly 0, so pending ads count
 * too.
 */
fun carouselHeightDp(
    pageWidthDp: Float,
    banners: List<Banner>,
    adHeights: Map<Long, Float>,
): Float {
    val activeSdkBanners = banners.filter { banner -> banner.isSdkAd && adHeights[banner.id] != 0f }
    if (activeSdkBanners.isEmpty()) return HERO_HEIGHT_DP
    // Scales a 150-by-320 frame to the page width. With a 360dp width this gives 168.75, the ratio
    // term gives 180, and the result is the largest of 158, 168.75, 180 and any reported height.
    val defaultSdkHeight = 150f * pageWidthDp / 320f
    val heightCap = pageWidthDp * SDK_BANNER_HEIGHT_RATIO
    val maxSdkHeight =
        activeSdkBanners.maxOf { banner ->
            adHeights[banner.id] ?: 0f
        }
    return maxOf(HERO_HEIGHT_DP, defaultSdkHeight, heightCap, maxSdkHeight)
}

/** 默认海报：有图铺图 + 渐变遮罩 + 左下白字 + 按钮；无图纯渐变。 */
@Composable
private fun HeroPoster(
    banner: Banner,
    onOpenRoute: (String) -> Unit,
) {
    // Decides both the photo-or-gradient background and whether the scrim is drawn.
    val hasImage = banner.picUrl.isNotBlank()
    // The whole poster opens banner.url when tapped.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(SurfaceWell)
                .clickable { onOpenRoute(banner.url) },
    ) {
        if (hasImage) {
            AsyncImage(
                model = banner.picUrl,
                contentDescription = banner.title.takeIf { it.isNotBlank() },
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            val start = parseHexColor(banner.bgColorStart, PlumDeep)
            // The fallback given to parseHexColor is PlumSoft when no start color is set.
            // Otherwise it is the start color, so a start color alone gives a solid fill.
            val end = parseHexColor(banner.bgColorEnd, if (banner.bgColorStart.isBlank()) PlumSoft else start)
            Box(
                modifier =
                    Modifier.fillMaxSize().background(
                        Brush.linearGradient(colors = listOf(start, end), start = Offset.Zero, end = Offset(1000f, 600f)),
                    ),
            )
        }
        // 仅铺图时叠加遮罩渐变
        if (hasImage) {
            Box(modifier = Modifier.fillMaxSize().background(MallBrushes.heroScrim))
        }
        // Limited to 64% of the width, so the text stays in the lower-left part of the poster.
        Column(
            modifier =
                Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(0.64f)
                    .padding(start = 16.dp, end = 8.dp, bottom = 14.dp),
        ) {
            Text(
                banner.title,
                color = NeutralWhite,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 26.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The subtitle row is left out entirely when the subtitle is blank, so the button
            // moves up.
            if (banner.subtitle.isNotBlank()) {
                Text(
                    banner.subtitle,
                    modifier = Modifier.padding(top = 3.dp),
                    color = NeutralWhite.copy(alpha = 0.78f),
                    fontSize = 11.5.sp,
                    lineHeight = 15.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                modifier =
                    Modifier
                        .padding(top = 8.dp)
                        .height(28.dp)
                        .clip(RoundedCornerShape(999.dp))
                        .background(Champagne)
                        .padding(start = 11.dp, end = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A blank ctaText falls back to a fixed label.
                Text(
                    banner.ctaText.takeIf { it.isNotBlank() } ?: "查看详情",
                    color = PlumDeep,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 14.sp,
                )
                // Has no content description, because the label text already describes the button.
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    null,
                    modifier = Modifier.padding(start = 1.dp).size(13.dp),
                    tint = PlumDeep,
                )
            }
        }
    }
}
