/*
 * The home tab: search entry, DIY page header, banner carousel (with the member-card page and SDK
 * banner slots), channel chips and a two-column product feed. The recommend feed pages as it nears
 * its end; ad slots sit before the rows feedAdSlotsByRow names, while the server configures a feed
 * ad. The member prompt dialog shows once.
 */
package com.lornenor.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.theme.Berry
import com.lornenor.app.core.designsystem.theme.BorderLine
import com.lornenor.app.core.designsystem.theme.Canvas
import com.lornenor.app.core.designsystem.theme.Ink
import com.lornenor.app.core.designsystem.theme.InkFaint
import com.lornenor.app.core.designsystem.theme.InkMuted
import com.lornenor.app.core.designsystem.theme.Iris
import com.lornenor.app.core.designsystem.theme.IrisSoft
import com.lornenor.app.core.designsystem.theme.MallBrushes
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PlumDeep
import com.lornenor.app.core.model.Banner
import com.lornenor.app.core.model.ProductCategory
import com.lornenor.app.core.model.ProductSpu

/** Slot kinds: even slot numbers show the native feed ad, odd ones the draw feed ad. */
typealias FeedAdSlotContent = @Composable (slotIndex: Int, prefetch: Boolean, modifier: Modifier, onClosed: () -> Unit) -> Unit

/**
 * Collects the home state and the member-prompt flag. Both dialog buttons call
 * markMemberPromptShown, and the open button also navigates to the member card.
 */
@Composable
fun HomeRoute(
    layout: FeedAdLayout,
    channels: List<HomeChannel>,
    onOpenProduct: (Long) -> Unit,
    onOpenSearch: () -> Unit,
    onNavigateRoute: (String) -> Unit,
    onOpenMemberCard: () -> Unit,
    nativeFeedAdSlot: FeedAdSlotContent,
    drawFeedAdSlot: FeedAdSlotContent,
    /** 轮播里的 SDK 广告页；默认无广告（上报高度 0）。 */
    sdkBanner: @Composable (Banner, Boolean, Boolean, (Float) -> Unit) -> Unit = { _, _, _, report -> LaunchedEffect(Unit) { report(0f) } },
    viewModel: HomeViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val showPrompt by viewModel.showMemberPrompt.collectAsStateWithLifecycle()
    // The dialog is composed only while showMemberPrompt is true, so marking it shown removes it
    // on the next recomposition.
    if (showPrompt) {
        MemberPromptDialog(
            onOpen = {
                viewModel.markMemberPromptShown()
                onOpenMemberCard()
            },
            onDismiss = viewModel::markMemberPromptShown,
        )
    }
    // Paging, channel choice and retry go to the view model, while ad and banner content come from
    // the caller.
    HomeScreen(
        state = state,
        layout = layout,
        channels = channels,
        onOpenProduct = onOpenProduct,
        onOpenSearch = onOpenSearch,
        onNavigateRoute = onNavigateRoute,
        onOpenMemberCard = onOpenMemberCard,
        onSelectChannel = viewModel::selectChannel,
        onLoadMore = viewModel::loadMore,
        onRetry = viewModel::refresh,
        nativeFeedAdSlot = nativeFeedAdSlot,
        drawFeedAdSlot = drawFeedAdSlot,
        sdkBanner = sdkBanner,
    )
}

/**
 * Builds one two-column grid from the state: full-width headers, an optional error row, product
 * cards interleaved with full-width ad items, and a footer whose text depends on which feed is
 * showing.
 */
@Composable
private fun HomeScreen(
    state: HomeUiState,
    layout: FeedAdLayout,
    channels: List<HomeChannel>,
    onOpenProduct: (Long) -> Unit,
    onOpenSearch: () -> Unit,
    onNavigateRoute: (String) -> Unit,
    onOpenMemberCard: () -> Unit,
    onSelectChannel: (Long?) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    nativeFeedAdSlot: FeedAdSlotContent,
    drawFeedAdSlot: FeedAdSlotContent,
    sdkBanner: @Composable (Banner, Boolean, Boolean, (Float) -> Unit) -> Unit,
) {
    val inChannel = state.selectedChannelId != null
    // A selected channel switches the grid to channelProducts; a null selection shows the
    // recommend feed.
    val products = if (inChannel) state.channelProducts else state.recommend
    // Product ids listed by the DIY page get the picks badge on their cards.
    val picks = state.page?.spuIds.orEmpty().toSet()
    // 广告位只放在推荐流里，且服务端配置了信息流广告时才放。
    val adRows = if (inChannel || state.feedAd == null) emptyMap() else feedAdSlotsByRow(feedAdSlots(products.size, layout))
    // Closed ad slots are held with remember rather than rememberSaveable, so the set is not kept
    // across a configuration change.
    val closedSlots = remember { mutableStateOf(setOf<Int>()) }
    val gridState = rememberLazyGridState()

    // 推荐流滑到倒数第 4 个以内时加载下一页。
    LaunchedEffect(gridState, inChannel) {
        // In a channel the effect ends at once. Because inChannel is a key, the effect restarts
        // when the user goes back to the recommend feed.
        if (inChannel) return@LaunchedEffect
        // The index counts every grid item, including headers and ads. With 30 items in total,
        // loading fires once index 26 is visible. A new pair is emitted on each change, so
        // onLoadMore can be called several times while the user stays near the end.
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index to gridState.layoutInfo.totalItemsCount }
            .collect { (last, total) -> if (last != null && total > 0 && last >= total - 4) onLoadMore() }
    }

    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        state = gridState,
        modifier = Modifier.fillMaxSize().background(Canvas).statusBarsPadding(),
        contentPadding = PaddingValues(bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        fullSpan("search") { SearchEntry(onOpenSearch) }
        // The DIY header appears only after the page config has loaded.
        state.page?.let { page -> fullSpan("diy") { DiyHeader(page.title, page.subtitle) } }
        fullSpan("banners") {
            HomeBannerCarousel(
                banners = state.banners,
                onOpenRoute = onNavigateRoute,
                onOpenMemberCard = onOpenMemberCard,
                sdkBanner = sdkBanner,
            )
        }
        fullSpan("channels") { ChannelChips(channels, state.selectedChannelId, onSelectChannel) }
        // The error row shows only when the current feed is empty, so a failed next page keeps the
        // loaded products and shows no error row.
        if (state.error != null && products.isEmpty()) {
            fullSpan("error") {
                Text(
                    "加载失败，点击重试",
                    modifier = Modifier.fillMaxWidth().clickable(onClick = onRetry).padding(24.dp),
                    color = InkMuted,
                    fontSize = 13.sp,
                )
            }
        }
        // Ads are emitted just before the product whose index starts their row. Example: 7
        // products, one ad every 5, at most 2 gives slots 0 and 5. With 2 columns these group
        // under row starts 0 and 4, so the second ad sits before product 4.
        products.forEachIndexed { index, product ->
            adRows[index]?.forEach { slot ->
                if (slot.slot !in closedSlots.value) {
                    fullSpan("ad-${slot.slot}") {
                        FeedAdBox(slot.slot, layout, if (slot.slot % 2 == 0) nativeFeedAdSlot else drawFeedAdSlot) {
                            // Adding the slot number to the set recomposes the grid without that
                            // ad item.
                            closedSlots.value = closedSlots.value + slot.slot
                        }
                    }
                }
            }
            item(key = "p-${product.id}") {
                // Index parity matches the grid column only because ads are inserted at even
                // indices, the row starts for the default 2 columns, and span the full line.
                Box(Modifier.padding(start = if (index % 2 == 0) 14.dp else 0.dp, end = if (index % 2 == 1) 14.dp else 0.dp)) {
                    HomeFeedCard(feedItem(product, state.categories), picked = product.id in picks) { onOpenProduct(product.id) }
                }
            }
        }
        // In a channel, the footer shows loading, empty or nothing. In the recommend feed, it
        // shows loading during the first load or while paging, and shows "no more" only once the
        // feed has items and recommendHasMore is false.
        val footer = when {
            inChannel && state.channelLoading -> "加载中…"
            inChannel && products.isEmpty() -> "该频道暂无商品"
            inChannel -> null
            state.loading || state.loadingMore -> "加载中…"
            !state.recommendHasMore && products.isNotEmpty() -> "没有更多了"
            else -> null
        }
        footer?.let { text ->
            fullSpan("footer") {
                Text(text, modifier = Modifier.fillMaxWidth().padding(16.dp), color = InkFaint, fontSize = 12.sp)
            }
        }
    }
}

/**
 * Header, ad, error and footer items span maxLineSpan, which is both columns.
 */
private fun LazyGridScope.fullSpan(key: String, content: @Composable () -> Unit) =
    item(key = key, span = { GridItemSpan(maxLineSpan) }) { content() }

/**
 * Measures the ad box against the viewport with layout.prefetchScreens. Content is composed only
 * while viewport.near, and it gets prefetch = true while near but not yet visible, so it can load
 * ahead of display.
 */
@Composable
private fun FeedAdBox(slot: Int, layout: FeedAdLayout, content: FeedAdSlotContent, onClosed: () -> Unit) {
    var viewport by remember { mutableStateOf(AdViewport()) }
    Box(Modifier.fillMaxWidth().padding(horizontal = 14.dp).observeAdViewport(layout.prefetchScreens) { viewport = it }) {
        if (viewport.near) content(slot, !viewport.visible, Modifier.fillMaxWidth(), onClosed)
    }
}

/**
 * Looks like a search field but holds no text input; tapping it only opens the search screen.
 */
@Composable
private fun SearchEntry(onOpenSearch: () -> Unit) {
    Row(
        Modifier
            .padding(start = 14.dp, top = 10.dp, end = 14.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(NeutralWhite)
            .border(1.dp, BorderLine, RoundedCornerShape(18.dp))
            .clickable(onClick = onOpenSearch)
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Text("搜索花城风物好物", color = InkFaint, fontSize = 13.sp)
    }
}

@Composable
private fun DiyHeader(title: String, subtitle: String) {
    Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp)) {
        Text(title, color = Ink, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        // The subtitle line is omitted when it is blank.
        if (subtitle.isNotBlank()) Text(subtitle, color = InkMuted, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
    }
}

@Composable
private fun ChannelChips(channels: List<HomeChannel>, selected: Long?, onSelect: (Long?) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The fixed first chip selects null, meaning the recommend feed. Each channel chip selects
        // its categoryId, and the chip whose id equals selected is highlighted.
        item { Chip("推荐", selected == null) { onSelect(null) } }
        items(channels, key = { it.categoryId }) { channel ->
            Chip(channel.name, selected == channel.categoryId) { onSelect(channel.categoryId) }
        }
    }
}

@Composable
private fun Chip(text: String, selected: Boolean, onClick: () -> Unit) {
    // A 999dp corner radius gives a pill shape at any chip width.
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(if (selected) PlumDeep else NeutralWhite)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        color = if (selected) NeutralWhite else Ink,
        fontSize = 12.5.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
    )
}

/**
 * Maps a product to card data. The market price is kept only when it is above the sale price, and
 * a non-blank introduction becomes the single tag. The category label is looked up by id, and the
 * fallback gradient is picked by id modulo the palette size: id 7 with 4 brushes picks index 3. A
 * blank name falls back to a fixed initial.
 */
internal fun feedItem(p: ProductSpu, categories: List<ProductCategory>): HomeFeedItem = HomeFeedItem(
    id = p.id,
    name = p.name,
    priceFen = p.price,
    marketPriceFen = p.marketPrice?.takeIf { it > p.price },
    tags = listOfNotNull(p.introduction?.takeIf { it.isNotBlank() }),
    categoryLabel = categories.firstOrNull { it.id == p.categoryId }?.name,
    soldText = "已售 ${p.salesCount}",
    picUrl = p.picUrl,
    gradient = MallBrushes.feedFallbacks[(p.id % MallBrushes.feedFallbacks.size).toInt()],
    initial = p.name.trim().take(1).ifEmpty { "商" },
)

@Composable
private fun HomeFeedCard(item: HomeFeedItem, picked: Boolean, onClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(NeutralWhite)
            .border(1.dp, BorderLine, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick),
    ) {
        // The gradient and initial always draw. A non-blank picUrl stacks the cropped image over
        // them, so the initial stays visible until the image paints.
        Box(Modifier.fillMaxWidth().aspectRatio(1f).background(Brush.linearGradient(item.gradient)), contentAlignment = Alignment.Center) {
            Text(item.initial, color = NeutralWhite, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            if (!item.picUrl.isNullOrBlank()) {
                AsyncImage(model = item.picUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            // The picks badge draws last, on top of the image.
            if (picked) ProductImageBadge()
        }
        Column(Modifier.padding(10.dp)) {
            item.categoryLabel?.let {
                Text(
                    it,
                    modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(IrisSoft).padding(horizontal = 6.dp, vertical = 2.dp),
                    color = Iris,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Text(item.name, modifier = Modifier.padding(top = 6.dp), color = Ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            item.tags.firstOrNull()?.let { Text(it, color = InkMuted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.Bottom) {
                Text("¥" + PriceUtils.fenToYuan(item.priceFen.toLong()), color = Berry, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
                // The struck-through market price appears only when feedItem kept it, that is,
                // when it exceeds the sale price.
                item.marketPriceFen?.let {
                    Text(
                        "¥" + PriceUtils.fenToYuan(it.toLong()),
                        modifier = Modifier.padding(start = 4.dp),
                        color = InkFaint,
                        fontSize = 11.sp,
                        textDecoration = TextDecoration.LineThrough,
                    )
                }
            }
            Text(item.soldText, color = InkFaint, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
        }
    }
}
