/*
 * 订单详情：状态、收货地址、商品、金额与订单信息；待付款可去支付（onPay 交出 orderId, payOrderId），
 * 待收货可确认收货。
 */
package com.lornenor.app.feature.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.component.MallLoadingOrFailure
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.MallBrushes
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.iris
import com.lornenor.app.core.designsystem.theme.neutralWhite
import com.lornenor.app.core.designsystem.theme.pageBackground
import com.lornenor.app.core.model.Order
import com.lornenor.app.core.model.OrderStatus

/** 「订单详情」页入口；onPay(orderId, payOrderId)。 */
@Composable
fun OrderDetailRoute(
    orderId: Long,
    onBack: () -> Unit,
    onPay: (Long, Long) -> Unit,
    viewModel: OrderDetailViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Reloaded on each return, e.g. after paying.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load(orderId) }
    // View-model messages appear as toasts. consumeMessage clears the message after it is shown,
    // so it is not toasted again.
    MessageToast(state.message, viewModel::consumeMessage)
    // Adapts the screen's callbacks. Pay receives the whole Order and passes on its id and
    // payOrderId, and retry reloads the same orderId.
    OrderDetailScreen(
        uiState = state,
        onBack = onBack,
        onRetry = { viewModel.load(orderId) },
        onPay = { order -> onPay(order.id, order.payOrderId) },
        onConfirmReceipt = viewModel::confirmReceipt,
    )
}

/**
 * Takes no view model, only state and callbacks. A null order shows the loading or failure
 * content. Otherwise it shows a scrolling stack of cards with an optional action bar under it.
 */
@Composable
fun OrderDetailScreen(
    uiState: OrderDetailUiState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onPay: (Order) -> Unit,
    onConfirmReceipt: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        MallTopBar(title = "订单详情", onBackClick = onBack)
        val order = uiState.order
        when {
            // With no order, uiState.loading and uiState.error go to MallLoadingOrFailure with the
            // failure and not-found texts and onRetry. The choice of what appears is made there.
            order == null -> MallLoadingOrFailure(uiState.loading, "加载失败", uiState.error, "订单不存在", onRetry)
            else -> {
                // weight(1f) gives the scroll area all the height left below the top bar. This
                // keeps BottomActions fixed at the bottom instead of scrolling with the cards.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(vertical = 9.dp)) {
                    StatusHeader(order)
                    // The address card is skipped only when both name and address are blank. A
                    // mobile number alone does not make it appear.
                    if (order.receiverName.isNotBlank() || order.receiverAddress.isNotBlank()) {
                        SectionCard {
                            Text("${order.receiverName}  ${order.receiverMobile}", color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            Text(order.receiverAddress, color = inkMuted, fontSize = 12.5.sp, modifier = Modifier.padding(top = 4.dp))
                        }
                    }
                    // Each item becomes one OrderItemRow with no dividers. An empty list still
                    // draws an empty card.
                    SectionCard { order.items.forEach { OrderItemRow(it) } }
                    SectionCard {
                        AmountRow("商品金额", "¥${PriceUtils.fenToYuan(order.totalPrice)}")
                        AmountRow("运费", "¥${PriceUtils.fenToYuan(order.deliveryPrice)}")
                        // The discount row appears only for a positive discountPrice and is shown
                        // with a leading minus. Zero hides it.
                        if (order.discountPrice > 0) AmountRow("优惠", "-¥${PriceUtils.fenToYuan(order.discountPrice)}")
                        // The paid amount is shown as the order reports it and is not recomputed
                        // from the rows above.
                        AmountRow("实付款", "¥${PriceUtils.fenToYuan(order.payPrice)}", strong = true)
                    }
                    SectionCard {
                        AmountRow("订单编号", order.no)
                        // createTime is read as epoch milliseconds by formatTime.
                        AmountRow("下单时间", formatTime(order.createTime))
                    }
                }
                // Placed outside the scroll column, so the action stays visible at any scroll
                // position.
                BottomActions(order, uiState.submitting, onPay, onConfirmReceipt)
            }
        }
    }
}

@Composable
private fun StatusHeader(order: Order) {
    // Each status gets its own hint. Unlisted statuses get an empty string, but the hint Text and
    // its top padding are still laid out.
    val hint = when (order.status) {
        OrderStatus.UNPAID -> "请尽快完成支付"
        OrderStatus.UNDELIVERED -> "商家正在备货，请耐心等待"
        // A missing express name or number becomes empty, so the line can end with only spaces.
        OrderStatus.DELIVERED -> "包裹正在路上：${order.expressName.orEmpty()} ${order.expressNo.orEmpty()}"
        OrderStatus.UNCOMMENTED -> "已签收，快来评价吧"
        OrderStatus.COMPLETED -> "交易已完成"
        else -> ""
    }
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 5.dp)
            .background(MallBrushes.obsidianCard, RoundedCornerShape(14.dp))
            .padding(16.dp),
    ) {
        Text(OrderStatus.label(order.status), color = neutralWhite, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
        Text(hint, color = neutralWhite.copy(alpha = 0.8f), fontSize = 12.5.sp, modifier = Modifier.padding(top = 4.dp))
    }
}

/**
 * Only UNPAID and DELIVERED orders get a button. Any other status returns before anything is
 * drawn, so not even the white bar appears.
 */
@Composable
private fun BottomActions(order: Order, submitting: Boolean, onPay: (Order) -> Unit, onConfirmReceipt: () -> Unit) {
    val (text, action) = when (order.status) {
        // Wrapping onPay in a lambda over this order gives both branches the same () -> Unit type
        // for the Button.
        OrderStatus.UNPAID -> "去支付" to { onPay(order) }
        OrderStatus.DELIVERED -> "确认收货" to onConfirmReceipt
        else -> return
    }
    // navigationBarsPadding keeps the button above the system navigation bar. CenterEnd puts it at
    // the right edge.
    Box(
        Modifier.fillMaxWidth().background(neutralWhite).navigationBarsPadding()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // The button is disabled while a request is being submitted, so repeated taps do nothing
        // until the state changes back. The borderLine container colour marks it as disabled.
        Button(
            onClick = action,
            enabled = !submitting,
            colors = ButtonDefaults.buttonColors(containerColor = iris, disabledContainerColor = borderLine),
        ) {
            Text(text, fontWeight = FontWeight.Bold)
        }
    }
}
