/*
 * Shows a two-column goods list that can be searched and sorted, and sends every user action out
 * through callbacks. GoodsListRoute starts the view model with the incoming keyword or category
 * and collects its uiState. It passes that state and the view-model methods to GoodsListScreen,
 * which holds no state of its own. The screen stacks a top bar, a sort control and a content area
 * that picks a spinner, an error, an empty hint or the grid from the state. GoodsGrid watches the
 * scroll position and asks for more items near the end, so paging follows scrolling rather than a
 * button.
 */
package com.lornenor.app.feature.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.theme.BorderLine
import com.lornenor.app.core.designsystem.theme.Canvas
import com.lornenor.app.core.designsystem.theme.Ink
import com.lornenor.app.core.designsystem.theme.Ink2
import com.lornenor.app.core.designsystem.theme.InkMuted
import com.lornenor.app.core.designsystem.theme.Iris
import com.lornenor.app.core.designsystem.theme.IrisSoft
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PlumDeep

/** 商品列表承载页（可带 keyword 或 categoryId 初始化） */
@Composable
fun GoodsListRoute(
    keyword: String?,
    categoryId: Long?,
    onBack: () -> Unit,
    onOpenProduct: (Long) -> Unit,
    onOpenSearch: () -> Unit,
    viewModel: GoodsListViewModel = hiltViewModel(),
) {
    // Keyed on Unit, this calls init once when the route enters composition. If keyword or
    // categoryId changes while the route stays composed, init is not called again.
    LaunchedEffect(Unit) { viewModel.init(keyword, categoryId) }
    // By default collectAsStateWithLifecycle collects only while the lifecycle is at least
    // STARTED, so a backgrounded screen gets no state updates until it returns.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    GoodsListScreen(
        uiState = state,
        onBack = onBack,
        onOpenSearch = onOpenSearch,
        onSortChange = viewModel::onSortChange,
        onLoadMore = viewModel::loadMore,
        onRetry = viewModel::reload,
        onOpenProduct = onOpenProduct,
    )
}

/**
 * Everything drawn here comes from uiState and every interaction leaves through a callback, so the
 * screen can be previewed or tested with a state built by hand.
 */
@Composable
fun GoodsListScreen(
    uiState: GoodsListUiState,
    onBack: () -> Unit,
    onOpenSearch: () -> Unit,
    onSortChange: (GoodsSort) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    onOpenProduct: (Long) -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(Canvas)
            .statusBarsPadding(),
    ) {
        // 顶栏：返回 + 搜索条（关键词为空时显示占位文案）
        Row(
            Modifier
                .fillMaxWidth()
                .background(NeutralWhite)
                .padding(start = 6.dp, top = 8.dp, end = 14.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clip comes before clickable so the ripple of the 36dp back button stays inside
            // the circle.
            Box(
                Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "返回",
                    modifier = Modifier.size(20.dp),
                    tint = Ink,
                )
            }
            // The whole bar is one clickable that opens search; it shows the current keyword but
            // does not edit it. weight(1f) gives it all the width left after the back button.
            Row(
                Modifier
                    .weight(1f)
                    .padding(start = 6.dp)
                    .height(36.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(Canvas)
                    .clickable(onClick = onOpenSearch)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Filled.Search,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = InkMuted,
                )
                // ifBlank also treats a whitespace-only keyword as empty, so "  " shows the
                // placeholder. The isBlank check on color keeps that placeholder muted.
                Text(
                    text = uiState.keyword.ifBlank { "搜索风物好物" },
                    modifier = Modifier.padding(start = 6.dp),
                    color = if (uiState.keyword.isBlank()) InkMuted else Ink,
                    fontSize = 12.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
            }
        }
        // 综合 / 销量 / 价格 排序胶囊（单行居右；价格显示当前方向箭头）
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // This inner capsule wraps only its pills, and the outer Arrangement.End pushes it to
            // the right edge.
            Row(
                Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(NeutralWhite)
                    .border(1.dp, BorderLine, RoundedCornerShape(10.dp))
                    .padding(2.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Top,
            ) {
                GoodsSortPill("综合", uiState.sort == GoodsSort.COMPREHENSIVE, null) {
                    onSortChange(GoodsSort.COMPREHENSIVE)
                }
                GoodsSortPill("销量", uiState.sort == GoodsSort.SALES, null) {
                    onSortChange(GoodsSort.SALES)
                }
                // Only the price pill can show an arrow, and only while price is the active sort.
                // With sort PRICE and priceAsc true it reads "价格↑", otherwise "价格↓". Under the
                // other sorts the arrow is null and nothing extra is drawn.
                GoodsSortPill(
                    "价格",
                    uiState.sort == GoodsSort.PRICE,
                    if (uiState.sort == GoodsSort.PRICE) {
                        if (uiState.priceAsc) "↑" else "↓"
                    } else {
                        null
                    },
                ) { onSortChange(GoodsSort.PRICE) }
            }
        }
        // 内容区：加载中 / 出错 / 空 / 商品网格
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The first matching branch wins. The spinner and the error take the whole area only
            // while the list is empty, so a reload or a failed request with items already loaded
            // falls through to the later branches. For example, loading with 20 items shown does
            // not hide them.
            when {
                uiState.loading && uiState.list.isEmpty() -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = Iris,
                        strokeWidth = 2.dp,
                    )
                }
                // The error text is shown as it is, and the retry button calls the reload
                // callback.
                uiState.errorMessage != null && uiState.list.isEmpty() -> CenterHint(uiState.errorMessage, onRetry)
                // An empty result gets no retry button, because null is passed instead of a
                // callback.
                uiState.isEmpty -> CenterHint("暂无相关藏品", null)
                else -> GoodsGrid(uiState, onOpenProduct, onLoadMore)
            }
        }
    }
}

/** 排序胶囊：选中为 IrisSoft 底 + Iris 字；arrow 不为空时显示方向箭头 */
@Composable
private fun GoodsSortPill(
    text: String,
    selected: Boolean,
    arrow: String?,
    onClick: () -> Unit,
) {
    // Being selected changes only the background and text colors. Each pill's width follows its
    // own text and optional arrow, so the pills in the capsule can differ in width.
    Row(
        Modifier
            .height(26.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) IrisSoft else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            color = if (selected) Iris else Ink2,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 14.sp,
            maxLines = 1,
            softWrap = false,
        )
        if (arrow != null) {
            Text(
                text = arrow,
                modifier = Modifier.padding(start = 1.dp),
                color = Iris,
                fontSize = 10.sp,
            )
        }
    }
}

/** 双列网格；滑动到尾部附近自动加载更多 */
@Composable
private fun GoodsGrid(
    state: GoodsListUiState,
    onOpenProduct: (Long) -> Unit,
    onLoadMore: () -> Unit,
) {
    val gridState = rememberLazyGridState()
    // Layout info changes on every scroll frame. derivedStateOf turns it into a Boolean that
    // notifies readers only when the value flips, so the effect below is not restarted each frame.
    val shouldLoadMore by remember(state.list.size) {
        derivedStateOf {
            val visible = gridState.layoutInfo.visibleItemsInfo
            val lastVisibleIndex = visible.lastOrNull()?.index ?: 0
            // The threshold is the last three items: with 20 items, a last visible index of 17 or
            // more counts as near the end. When nothing is visible the index falls back to 0,
            // which passes only if the list has 3 or fewer items.
            lastVisibleIndex >= state.list.size - 3
        }
    }
    // The effect reruns whenever shouldLoadMore, canLoadMore or the list size changes, and calls
    // onLoadMore once per run if both are true and no load is in progress. loadingMore is read as a
    // guard but is not a key; a page that arrives while the end is still in view reruns it by size.
    LaunchedEffect(shouldLoadMore, state.canLoadMore, state.list.size) {
        if (shouldLoadMore && state.canLoadMore && !state.loadingMore) onLoadMore()
    }
    // A list that replaces the shown one (a new sort, or a reload) rather than adding a page to it
    // shows from the top: the grid would keep the first visible item's key in view as items reorder.
    var shown by remember { mutableStateOf(state.list) }
    LaunchedEffect(state.list) {
        if (state.list.take(shown.size) != shown) gridState.scrollToItem(0)
        shown = state.list
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize(),
        state = gridState,
        contentPadding = PaddingValues(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Keys must be unique within the grid, because Compose throws on duplicates. Stable ids
        // keep scroll position and item state in place when pages are appended.
        items(state.list, key = { it.id }) { item ->
            GoodsListItem(item, onOpenProduct)
        }
    }
}

/**
 * Shows a centered message over the full area, with a retry button only when onRetry is not null.
 */
@Composable
private fun CenterHint(message: String, onRetry: (() -> Unit)?) {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = InkMuted, fontSize = 13.sp)
        if (onRetry != null) {
            Box(
                Modifier
                    .padding(top = 16.dp)
                    .height(36.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(PlumDeep)
                    .clickable(onClick = onRetry)
                    .padding(horizontal = 20.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("重试", color = NeutralWhite, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
