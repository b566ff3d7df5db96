/*
 * The end steps of the youxiang flow: result lists the items matched for the submitted profile
 * (each opens its page in yc/web), review tells a booked user to wait or ask customer service.
 */
package com.lornenor.app.feature.youxiang

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.EventAvailable
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.component.MallStateAction
import com.lornenor.app.core.designsystem.component.MallStateView
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.BrandPrimary
import com.lornenor.app.core.designsystem.theme.InkMuted
import com.lornenor.app.core.designsystem.theme.Jade
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PageBackground
import com.lornenor.app.core.designsystem.theme.TextPrimary
import com.lornenor.app.core.designsystem.theme.TextSecondary
import com.lornenor.app.core.model.YouxiangItem

/** 匹配结果：返回即离开整个流程；点项目在应用内网页打开（名称、链接）。 */
@Composable
fun YcResultRoute(viewModel: YcFlowViewModel, onBack: () -> Unit, onNavigateWeb: (String, String) -> Unit) {
    // state is a delegated property, so later null checks on its fields cannot smart-cast.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // loadResult runs once each time this route enters composition, and again whenever the retry
    // action is tapped.
    LaunchedEffect(Unit) { viewModel.loadResult() }
    // System back calls onBack, the same as the top bar's arrow. Leaving is therefore decided by
    // the caller, not by the previous step of the flow.
    BackHandler(onBack = onBack)
    Column(Modifier.fillMaxSize().background(PageBackground)) {
        MallTopBar(title = "匹配结果", onBackClick = onBack)
        Box(Modifier.fillMaxSize()) {
            // The branch order matters. Loading hides both error and items; an error hides any
            // items; the empty message shows only when there is neither loading nor error.
            when {
                state.itemsLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = BrandPrimary)
                // orEmpty is needed because state is delegated, so the null check just above does
                // not make itemsError a String.
                state.itemsError != null -> MallStateView(
                    icon = Icons.Outlined.CloudOff,
                    title = "加载失败",
                    body = state.itemsError.orEmpty(),
                    tint = InkMuted,
                    primaryAction = MallStateAction(text = "重试", onClick = viewModel::loadResult),
                    secondaryAction = MallStateAction(text = "返回", onClick = onBack),
                )
                // An empty result offers only a way back and no retry.
                state.items.isEmpty() -> MallStateView(
                    icon = Icons.Outlined.SearchOff,
                    title = "暂无匹配项目",
                    body = "可以稍后修改资料再试",
                    tint = InkMuted,
                    secondaryAction = MallStateAction(text = "返回", onClick = onBack),
                )
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The heading counts the list, so 3 items show "为您匹配到 3 个优享项目".
                    item {
                        Text("为您匹配到 ${state.items.size} 个优享项目", color = TextSecondary, fontSize = 14.sp)
                    }
                    // Items are keyed by id, so rows keep their identity when the list changes.
                    // LazyColumn throws if two items share an id. A tap passes the item's name as
                    // the page title and its url to onNavigateWeb.
                    items(state.items, key = { it.id }) { item ->
                        YcItemCard(item) { onNavigateWeb(item.name, item.url) }
                    }
                }
            }
        }
    }
}

@Composable
private fun YcItemCard(item: YouxiangItem, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the touch target, and the
    // white rounded background is drawn under the whole card.
    Row(
        Modifier
            .fillMaxWidth()
            .background(NeutralWhite, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets name and description take the free width, which keeps "去看看" at the right
        // edge.
        Column(Modifier.weight(1f)) {
            Text(item.name, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(item.desc, Modifier.padding(top = 4.dp), color = TextSecondary, fontSize = 13.sp)
        }
        Text("去看看", color = BrandPrimary, fontSize = 14.sp)
    }
}

/** 预约审核：资料已交由顾问处理，可联系客服或离开流程。 */
@Composable
fun YcReviewRoute(goChat: () -> Unit, exit: () -> Unit) {
    // This screen takes no view model. System back and the top bar both call exit.
    BackHandler(onBack = exit)
    Column(Modifier.fillMaxSize().background(PageBackground)) {
        MallTopBar(title = "预约审核", onBackClick = exit)
        MallStateView(
            icon = Icons.Outlined.EventAvailable,
            title = "预约已提交",
            body = "专属顾问将在 1 个工作日内与您联系，您也可以直接咨询客服",
            tint = Jade,
            primaryAction = MallStateAction(text = "联系客服", onClick = goChat),
            secondaryAction = MallStateAction(text = "返回", onClick = exit),
        )
    }
}
