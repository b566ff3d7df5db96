/*
 * 「支付结果」：fail 为空且支付单已付时为成功，否则为失败（显示原因）；可查看订单或回首页。
 */
package com.lornenor.app.feature.checkout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.berry
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.iris
import com.lornenor.app.core.designsystem.theme.jade
import com.lornenor.app.core.designsystem.theme.neutralWhite
import com.lornenor.app.core.designsystem.theme.pageBackground

/** 支付结果页入口；[fail] 为 pay-result 路由的 fail 参数（失败原因）。 */
@Composable
fun PayResultRoute(
    payOrderId: Long,
    orderId: Long,
    fail: String?,
    onBack: () -> Unit,
    onViewOrder: (Long) -> Unit,
    onGoHome: () -> Unit,
    viewModel: PayResultViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Runs when payOrderId enters composition or changes. loading stays true until the repository
    // answers, so the spinner covers the whole first fetch.
    LaunchedEffect(payOrderId) { viewModel.load(payOrderId) }
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        MallTopBar(title = "支付结果", onBackClick = onBack)
        val order = state.payOrder
        if (state.loading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = iris) }
            // Leaves the outer Column early, so only the top bar and spinner are drawn while
            // loading.
            return@Column
        }
        // Any non-null fail argument means failure, even if the order reads as paid. A null order,
        // meaning the load failed, also counts as failure.
        val success = fail == null && order?.isPaid == true
        Column(
            Modifier.fillMaxWidth().padding(top = 48.dp, start = 24.dp, end = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon has no content description; the title text below carries the result.
            Icon(
                if (success) Icons.Outlined.CheckCircle else Icons.Outlined.ErrorOutline,
                contentDescription = null,
                tint = if (success) jade else berry,
                modifier = Modifier.size(64.dp),
            )
            Text(if (success) "支付成功" else "支付失败", color = ink, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
            // The detail text is chosen in this order: the paid amount on success, then a
            // non-blank fail reason, then the load error, then the generic unpaid hint. A blank
            // fail string still makes success false but falls through to the later texts.
            val detail = when {
                // The safe call is only for the compiler; success already implies order is
                // non-null.
                success -> "实付 ¥${PriceUtils.fenToYuan(order?.price)}，商家正在备货"
                !fail.isNullOrBlank() -> fail
                else -> state.error ?: "订单尚未支付，可在订单中继续支付"
            }
            Text(detail, color = inkMuted, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
            // The order number shows whenever the pay order loaded, on success and failure alike.
            order?.let { Text("订单编号 ${it.orderNo}", color = inkMuted, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp)) }
            Row(Modifier.padding(top = 28.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = onGoHome) { Text("返回首页", color = ink) }
                // View order uses the route's orderId rather than anything from the loaded pay
                // order, so it still works when that load failed.
                Button(onClick = { onViewOrder(orderId) }, colors = ButtonDefaults.buttonColors(containerColor = iris)) {
                    Text("查看订单", color = neutralWhite)
                }
            }
        }
    }
}
