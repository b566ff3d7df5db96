/*
 * The category tab: a search pill, scene chips, category chips (root categories under their local
 * SceneCatalog names, narrowed to the chosen scene), sort pills with a grid/list toggle, and the
 * products of the selection. With a scene but no category chosen, only that scene's products show.
 * Returning to the screen asks the view model to refresh.
 */
package com.lornenor.app.feature.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.component.MallStateAction
import com.lornenor.app.core.designsystem.component.MallStateView
import com.lornenor.app.core.designsystem.theme.BorderLine
import com.lornenor.app.core.designsystem.theme.Canvas
import com.lornenor.app.core.designsystem.theme.Ink
import com.lornenor.app.core.designsystem.theme.Ink2
import com.lornenor.app.core.designsystem.theme.InkMuted
import com.lornenor.app.core.designsystem.theme.Iris
import com.lornenor.app.core.designsystem.theme.IrisSoft
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PlumDeep

@Composable
fun CategoryRoute(
    onOpenProduct: (Long) -> Unit,
    onOpenSearch: () -> Unit,
    viewModel: CategoryViewModel = hiltViewModel(),
) {
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.onScreenResumed() }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    CategoryScreen(
        state = state,
        onOpenProduct = onOpenProduct,
        onOpenSearch = onOpenSearch,
        onSelectScene = viewModel::selectScene,
        onSelectCategory = viewModel::selectCategory,
        onSelectSort = viewModel::selectSort,
        onViewModeChange = viewModel::setViewMode,
        onRetry = viewModel::loadCategories,
    )
}

@Composable
private fun CategoryScreen(
    state: CategoryUiState,
    onOpenProduct: (Long) -> Unit,
    onOpenSearch: () -> Unit,
    onSelectScene: (Scene?) -> Unit,
    onSelectCategory: (Long?) -> Unit,
    onSelectSort: (CategorySort) -> Unit,
    onViewModeChange: (CategoryViewMode) -> Unit,
    onRetry: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(Canvas).statusBarsPadding()) {
        SearchPill(onOpenSearch)
        when {
            state.categoriesLoading && state.categories.isEmpty() -> Loading()
            state.errorMessage != null && state.categories.isEmpty() -> MallStateView(
                icon = Icons.Filled.CloudOff,
                title = "加载失败",
                body = state.errorMessage,
                tint = InkMuted,
                primaryAction = MallStateAction("重试", onRetry),
            )
            else -> {
                val chips = state.categories
                    .map { CategoryChip(it.id, SceneCatalog.displayNameOf(it.id, it.name), SceneCatalog.sceneOf(it.id)) }
                    .filter { state.selectedScene == null || it.scene == state.selectedScene }
                ChipRow {
                    Chip(SceneCatalog.ALL_SCENES_LABEL, state.selectedScene == null) { onSelectScene(null) }
                    Scene.entries.forEach { scene ->
                        Chip(scene.displayName, state.selectedScene == scene) { onSelectScene(scene) }
                    }
                }
                ChipRow {
                    Chip(SceneCatalog.ALL_CATEGORIES_LABEL, state.selectedCategoryId == null) { onSelectCategory(null) }
                    chips.forEach { chip ->
                        Chip(chip.label, state.selectedCategoryId == chip.id) { onSelectCategory(chip.id) }
                    }
                }
                SortBar(state, onSelectSort, onViewModeChange)
                val products = if (state.selectedScene == null || state.selectedCategoryId != null) {
                    state.products
                } else {
                    state.products.filter { SceneCatalog.sceneOf(it.categoryId) == state.selectedScene }
                }
                val label = state.selectedCategoryId?.let { id -> chips.firstOrNull { it.id == id }?.label }
                    ?: state.selectedScene?.displayName
                    ?: SceneCatalog.ALL_CHANNEL_LABEL
                // Other products (a new sort, scene or chip) show from the top, where a lazy list would
                // keep the first visible item's key in view as its items reorder.
                val ids = products.map { it.id }
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    when {
                        state.productsLoading && products.isEmpty() -> Loading()
                        products.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("暂无相关藏品", color = InkMuted, fontSize = 13.sp)
                        }
                        state.viewMode == CategoryViewMode.GRID -> {
                            val item = remember(products, label, onOpenProduct) { ProductGridItemContent(products, label, onOpenProduct) }
                            LazyVerticalGrid(
                                columns = GridCells.Fixed(2),
                                modifier = Modifier.fillMaxSize(),
                                state = rememberSaveable(ids, saver = LazyGridState.Saver) { LazyGridState() },
                                contentPadding = PaddingValues(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 20.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                items(products.size, key = { products[it].id }) { index -> item(this, index) }
                            }
                        }
                        else -> {
                            val item = remember(products, label, onOpenProduct) { ProductListItemContent(products, label, onOpenProduct) }
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                state = rememberSaveable(ids, saver = LazyListState.Saver) { LazyListState() },
                                contentPadding = PaddingValues(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 20.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                items(products.size, key = { products[it].id }) { index -> item(this, index) }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SearchPill(onOpenSearch: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(NeutralWhite)
            .padding(horizontal = 14.dp, vertical = 10.dp)
            .height(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Canvas)
            .clickable(onClick = onOpenSearch)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Search, contentDescription = null, modifier = Modifier.size(15.dp), tint = InkMuted)
        Text("搜索风物好物", modifier = Modifier.padding(start = 6.dp), color = InkMuted, fontSize = 12.5.sp)
    }
}

@Composable
private fun ChipRow(content: @Composable () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(start = 14.dp, top = 10.dp, end = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}

@Composable
private fun Chip(text: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .clip(RoundedCornerShape(9.dp))
            .background(if (selected) PlumDeep else NeutralWhite)
            .border(1.dp, if (selected) PlumDeep else BorderLine, RoundedCornerShape(9.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Text(text, color = if (selected) NeutralWhite else Ink2, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** 综合 / 销量 / 价格 排序胶囊（价格显示当前方向）+ 网格 / 列表切换。 */
@Composable
private fun SortBar(
    state: CategoryUiState,
    onSelectSort: (CategorySort) -> Unit,
    onViewModeChange: (CategoryViewMode) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(NeutralWhite)
                .border(1.dp, BorderLine, RoundedCornerShape(10.dp))
                .padding(2.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            SortPill("综合", state.sort == CategorySort.COMPREHENSIVE) { onSelectSort(CategorySort.COMPREHENSIVE) }
            SortPill("销量", state.sort == CategorySort.SALES) { onSelectSort(CategorySort.SALES) }
            val arrow = if (state.sort == CategorySort.PRICE) (if (state.priceAsc) "↑" else "↓") else ""
            SortPill("价格$arrow", state.sort == CategorySort.PRICE) { onSelectSort(CategorySort.PRICE) }
        }
        Box(Modifier.weight(1f))
        val grid = state.viewMode == CategoryViewMode.GRID
        Icon(
            if (grid) Icons.AutoMirrored.Filled.ViewList else Icons.Filled.GridView,
            contentDescription = if (grid) "列表视图" else "网格视图",
            tint = Ink,
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable { onViewModeChange(if (grid) CategoryViewMode.LIST else CategoryViewMode.GRID) }
                .padding(6.dp),
        )
    }
}

@Composable
private fun SortPill(text: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .height(26.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) IrisSoft else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 9.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = if (selected) Iris else Ink2, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

@Composable
private fun Loading() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Iris, strokeWidth = 2.dp)
    }
}
