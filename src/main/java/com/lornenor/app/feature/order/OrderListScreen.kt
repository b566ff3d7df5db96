/*
 * 订单列表：状态页签（全部 / 待付款 / 待发货 / 待收货 / 待评价），分页加载，点卡片进详情；
 * 卡片按状态给出去支付、查看物流、确认收货、评价。
 */
package com.lornenor.app.feature.order

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.component.MallLoadingOrFailure
import com.lornenor.app.core.designsystem.component.MallStateView
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.berry
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.inkFaint
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.iris
import com.lornenor.app.core.designsystem.theme.neutralWhite
import com.lornenor.app.core.designsystem.theme.pageBackground
import com.lornenor.app.core.designsystem.theme.textMuted
import com.lornenor.app.core.model.Order
import com.lornenor.app.core.model.OrderStatus

/** 页签：标题与状态码（null 为全部）。 */
private val STATUS_TABS = listOf(
    "全部" to null,
    "待付款" to OrderStatus.UNPAID,
    "待发货" to OrderStatus.UNDELIVERED,
    "待收货" to OrderStatus.DELIVERED,
    "待评价" to OrderStatus.UNCOMMENTED,
)

/** 「我的订单」页入口。 */
@Composable
fun OrderListRoute(
    initialStatus: Int?,
    onBack: () -> Unit,
    onOrderDetail: (Long) -> Unit,
    onExpress: (Long) -> Unit,
    onComment: (Long) -> Unit,
    viewModel: OrderListViewModel = hiltViewModel(),
) {
    // Collected with the lifecycle, so state updates stop reaching the screen while it is below
    // STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Coming back from detail, pay or comment shows the changed statuses.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.onResume(initialStatus) }
    MessageToast(state.message, viewModel::consumeMessage)
    // Binds the stateless screen to the ViewModel: tab taps, retry, paging and receipt
    // confirmation go to it, while detail, express and comment navigation stay with the caller.
    OrderListScreen(
        uiState = state,
        onBack = onBack,
        onSelectStatus = viewModel::selectStatus,
        onRetry = viewModel::refresh,
        onLoadMore = viewModel::loadMore,
        onOrderDetail = onOrderDetail,
        onExpress = onExpress,
        onComment = onComment,
        onConfirmReceipt = viewModel::confirmReceipt,
    )
}

/**
 * Stateless page made of the top bar, a tab row driven by uiState.status, and then exactly one of
 * a loading or failure view, an empty view, or the paged order list.
 */
@Composable
fun OrderListScreen(
    uiState: OrderListUiState,
    onBack: () -> Unit,
    onSelectStatus: (Int?) -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onOrderDetail: (Long) -> Unit,
    onExpress: (Long) -> Unit,
    onComment: (Long) -> Unit,
    onConfirmReceipt: (Long) -> Unit,
) {
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        MallTopBar(title = "我的订单", onBackClick = onBack)
        // Maps the current status to its tab. A status not in STATUS_TABS gives -1, which is
        // raised to 0, so the first tab is highlighted and positions[selected] in the indicator
        // stays in range; the list itself stays filtered by that status.
        val selected = STATUS_TABS.indexOfFirst { it.second == uiState.status }.coerceAtLeast(0)
        TabRow(
            selectedTabIndex = selected,
            containerColor = neutralWhite,
            contentColor = iris,
            indicator = { positions ->
                TabRowDefaults.SecondaryIndicator(Modifier.tabIndicatorOffset(positions[selected]), color = iris)
            },
        ) {
            // Each tab reports its status code, null for the first tab; the ViewModel ignores a
            // tap on the tab that is already selected.
            STATUS_TABS.forEachIndexed { index, (label, status) ->
                Tab(
                    selected = index == selected,
                    onClick = { onSelectStatus(status) },
                    selectedContentColor = iris,
                    unselectedContentColor = inkMuted,
                ) {
                    Text(
                        label,
                        fontSize = 13.5.sp,
                        fontWeight = if (index == selected) FontWeight.Bold else FontWeight.Normal,
                        maxLines = 1,
                        softWrap = false,
                        modifier = Modifier.padding(vertical = 12.dp),
                    )
                }
            }
        }
        when {
            // The full-page loading or failure view only replaces an empty list; once orders are
            // shown, a refresh or a failed reload leaves them visible instead.
            uiState.orders.isEmpty() && (uiState.loading || uiState.error != null) ->
                MallLoadingOrFailure(uiState.loading, "加载失败", uiState.error, "", onRetry)
            // Reached only when the list is empty, nothing is loading and there is no error, so
            // the server returned no orders for this tab.
            uiState.orders.isEmpty() -> MallStateView(
                icon = Icons.Outlined.ReceiptLong,
                title = "暂无订单",
                body = "这里还没有相关订单",
                tint = inkFaint,
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 9.dp),
            ) {
                // Keys are order ids; LazyColumn rejects duplicate keys, which is why loadMore in
                // the ViewModel drops repeated ids when it appends a page.
                items(uiState.orders, key = { it.id }) { order ->
                    OrderCard(order, onOrderDetail, onExpress, onComment, onConfirmReceipt)
                }
                // Keyed as footer so it keeps its identity after the last order as pages are
                // appended. LaunchedEffect is keyed on the order count, so each appended page
                // changes the key and, while the footer is still in view, starts the next request;
                // loadMore itself returns while a load runs or once hasMore is false.
                item(key = "footer") {
                    // The footer is composed only when scrolled into view, which asks for the next page.
                    if (uiState.hasMore) LaunchedEffect(uiState.orders.size) { onLoadMore() }
                    Text(
                        text = if (uiState.hasMore) "加载中…" else "没有更多了",
                        color = textMuted,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                    )
                }
            }
        }
    }
}

@Composable
private fun OrderCard(
    order: Order,
    onOrderDetail: (Long) -> Unit,
    onExpress: (Long) -> Unit,
    onComment: (Long) -> Unit,
    onConfirmReceipt: (Long) -> Unit,
) {
    // Tapping anywhere on the card opens the order detail.
    SectionCard(Modifier.clickable { onOrderDetail(order.id) }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("订单号 ${order.no}", color = inkMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
            // The status label comes from OrderStatus.label applied to the raw status code.
            Text(OrderStatus.label(order.status), color = berry, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        order.items.forEach { OrderItemRow(it) }
        Row(Modifier.fillMaxWidth().padding(top = 4.dp), horizontalArrangement = Arrangement.End) {
            // itemCount and payPrice are taken from the order as sent, not summed from the item
            // rows; payPrice goes through PriceUtils.fenToYuan before the ¥ sign is added.
            Text("共 ${order.itemCount} 件  实付 ", color = inkMuted, fontSize = 12.5.sp)
            Text("¥${PriceUtils.fenToYuan(order.payPrice)}", color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        // Each action is a label, a primary-style flag and a click handler. Unpaid orders pay from
        // the detail page, so that action opens detail. Delivered orders offer tracking and
        // receipt confirmation, uncommented ones offer tracking and a review, and completed ones
        // offer tracking only. Any other status, such as UNDELIVERED, gets no actions.
        val actions: List<Triple<String, Boolean, () -> Unit>> = when (order.status) {
            OrderStatus.UNPAID -> listOf(Triple("去支付", true) { onOrderDetail(order.id) })
            OrderStatus.DELIVERED -> listOf(
                Triple("查看物流", false) { onExpress(order.id) },
                Triple("确认收货", true) { onConfirmReceipt(order.id) },
            )
            OrderStatus.UNCOMMENTED -> listOf(
                Triple("查看物流", false) { onExpress(order.id) },
                Triple("评价", true) { onComment(order.id) },
            )
            OrderStatus.COMPLETED -> listOf(Triple("查看物流", false) { onExpress(order.id) })
            else -> emptyList()
        }
        // The action row and its top padding are added only when there is at least one action.
        if (actions.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth().padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            ) {
                actions.forEach { (text, primary, onClick) -> ActionPill(text, primary, onClick) }
            }
        }
    }
}
