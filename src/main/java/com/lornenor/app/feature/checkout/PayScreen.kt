/*
 * 「收银台」：支付单金额、支付渠道（钱包余额 / 支付宝 / 微信支付）。钱包由后端直接扣款；第三方渠道
 * 交给各自 SDK，之后以后端支付单状态为准。结束时 onResult(fail)：null 为支付成功，否则为失败原因。
 */
package com.lornenor.app.feature.checkout

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.component.MallLoadingOrFailure
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.AlipayBlue
import com.lornenor.app.core.designsystem.theme.WechatGreen
import com.lornenor.app.core.designsystem.theme.berry
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.iris
import com.lornenor.app.core.designsystem.theme.neutralWhite
import com.lornenor.app.core.designsystem.theme.pageBackground
import com.lornenor.app.core.model.PayChannel
import com.lornenor.app.feature.order.MessageToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 支付页入口；onResult(fail)：null 为已支付，否则为未付原因（去 pay-result?fail=）。 */
@Composable
fun PayRoute(
    payOrderId: Long,
    orderId: Long,
    onBack: () -> Unit,
    onResult: (String?) -> Unit,
    viewModel: PayViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // findActivity unwraps ContextWrapper layers until it reaches an Activity. If none is found,
    // the SDK is never called, fail stays null, and the backend pay order alone decides the
    // result.
    val activity = LocalContext.current.findActivity()
    val scope = rememberCoroutineScope()
    // load also emits PayOutcome.Paid when the order is already paid, and the effect below turns
    // that straight into onResult(null).
    LaunchedEffect(payOrderId) { viewModel.load(payOrderId) }
    // Keyed on the outcome, so each new value is handled once. Clearing it first means a
    // recomposition or a return to this screen does not repeat the navigation or the SDK call.
    LaunchedEffect(state.outcome) {
        val outcome = state.outcome ?: return@LaunchedEffect
        // For a ThirdParty outcome, consuming it keeps submitting true, so the pay button stays
        // disabled while the SDK runs. For Paid or Failed, submitting goes back to false.
        viewModel.consumeOutcome()
        when (outcome) {
            PayOutcome.Paid -> onResult(null)
            is PayOutcome.Failed -> onResult(outcome.reason)
            // consumeOutcome changes this effect's key, so the SDK call runs in the screen's scope.
            is PayOutcome.ThirdParty -> scope.launch {
                // The SDK call blocks, so it runs on the IO dispatcher. Its String? answer only
                // supplies a failure reason; whether the order is paid is decided by the backend
                // in onThirdPartyAnswered.
                val fail = activity?.let { withContext(Dispatchers.IO) { payThroughSdk(it, outcome.channel, outcome.orderInfo) } }
                // Sets a new Paid or Failed outcome, which re-triggers the effect above and
                // navigates to the result.
                viewModel.onThirdPartyAnswered(fail)
            }
        }
    }
    // Shows one-shot messages, such as submit errors, and clears each through consumeMessage.
    MessageToast(state.message, viewModel::consumeMessage)
    // Retry reloads the same payOrderId. Channel taps and the pay button call the view model
    // directly.
    PayScreen(state, onBack, onRetry = { viewModel.load(payOrderId) }, onSelect = viewModel::selectChannel, onPay = viewModel::submit)
}

@Composable
fun PayScreen(
    uiState: PayUiState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onSelect: (PayChannel) -> Unit,
    onPay: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        MallTopBar(title = "收银台", onBackClick = onBack)
        val order = uiState.payOrder
        when {
            // The placeholder fills the body only while no pay order exists. After a failed reload
            // with an order already loaded, the old order stays on screen and the error is not
            // shown.
            order == null -> MallLoadingOrFailure(uiState.loading, "加载失败", uiState.error, "支付单不存在", onRetry)
            else -> {
                // weight(1f) takes the free height, which pushes the pay button to the bottom of
                // the screen.
                Column(Modifier.weight(1f)) {
                    Column(Modifier.fillMaxWidth().padding(vertical = 28.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("需支付", color = inkMuted, fontSize = 13.sp)
                        Text("¥${PriceUtils.fenToYuan(order.price)}", color = ink, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
                        Text("订单编号 ${order.orderNo}", color = inkMuted, fontSize = 12.sp)
                    }
                    Column(
                        Modifier.fillMaxWidth().padding(horizontal = 14.dp).clip(RoundedCornerShape(14.dp))
                            .background(neutralWhite).border(1.dp, borderLine, RoundedCornerShape(14.dp)),
                    ) {
                        // The hint appears only when the wallet balance was fetched, because load
                        // turns a balance error into null.
                        val balance = uiState.balance?.let { "可用余额 ¥${PriceUtils.fenToYuan(it)}" }
                        // A row shows as selected when its channel equals uiState.channel, which
                        // starts as WALLET.
                        ChannelRow(PayChannel.WALLET, balance, iris, uiState.channel, onSelect) {
                            Icon(Icons.Outlined.AccountBalanceWallet, null, tint = iris, modifier = Modifier.size(28.dp))
                        }
                        ChannelRow(PayChannel.ALIPAY, null, AlipayBlue, uiState.channel, onSelect) {
                            Image(painterResource(R.drawable.ic_pay_alipay), null, Modifier.size(28.dp).clip(CircleShape))
                        }
                        ChannelRow(PayChannel.WECHAT, null, WechatGreen, uiState.channel, onSelect) {
                            Box(Modifier.size(28.dp).clip(CircleShape).background(WechatGreen), contentAlignment = Alignment.Center) {
                                Icon(Icons.Outlined.ChatBubbleOutline, null, tint = neutralWhite, modifier = Modifier.size(16.dp))
                            }
                        }
                    }
                }
                // Disabled while a submit is in flight and, after a ThirdParty hand-off, until the
                // SDK answer has been turned into Paid or Failed and consumed.
                Button(
                    onClick = onPay,
                    enabled = !uiState.submitting,
                    colors = ButtonDefaults.buttonColors(containerColor = iris),
                    modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp).height(46.dp),
                ) { Text("确认支付 ¥${PriceUtils.fenToYuan(order.price)}", color = neutralWhite, fontSize = 15.sp) }
            }
        }
    }
}

@Composable
private fun ChannelRow(
    channel: PayChannel,
    hint: String?,
    color: Color,
    selected: PayChannel,
    onSelect: (PayChannel) -> Unit,
    icon: @Composable () -> Unit,
) {
    // selectable with Role.RadioButton makes the whole row the click target and exposes it to
    // accessibility as one radio option.
    Row(
        Modifier.fillMaxWidth()
            .selectable(selected = channel == selected, role = Role.RadioButton, onClick = { onSelect(channel) })
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon()
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(channel.label, color = ink, fontSize = 14.sp)
            // Only the wallet row ever passes a hint, and only when the balance is known.
            if (hint != null) Text(hint, color = inkMuted, fontSize = 12.sp)
        }
        // With onClick = null the radio is only an indicator, so taps reach the row's selectable.
        // It is tinted with the color passed for that channel.
        RadioButton(selected = channel == selected, onClick = null, colors = RadioButtonDefaults.colors(selectedColor = color))
    }
}
