/*
 * Renders the wallet page from WalletViewModel's state: a spinner while loading, a retry view on
 * error, and otherwise a scrolling list. The list holds a balance card, a coupon row that opens
 * the coupon screen, a heading, and one row per balance record. WalletRecordRow draws each record
 * and picks its sign and colour from the sign of its amount. Amounts stay in fen and are formatted
 * through PriceUtils.fenToYuan only when displayed.
 */
package com.lornenor.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.component.MallStateAction
import com.lornenor.app.core.designsystem.component.MallStateView
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.BrandPrimary
import com.lornenor.app.core.designsystem.theme.InkMuted
import com.lornenor.app.core.designsystem.theme.MallBrushes
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PageBackground
import com.lornenor.app.core.designsystem.theme.PriceRed
import com.lornenor.app.core.designsystem.theme.SuccessGreen
import com.lornenor.app.core.designsystem.theme.TextMuted
import com.lornenor.app.core.designsystem.theme.TextPrimary
import com.lornenor.app.core.model.WalletRecord
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 「我的钱包」：余额、可用礼券入口与余额明细。 */
@Composable
fun WalletRoute(
    onBack: () -> Unit,
    onNavigateCoupon: () -> Unit,
    viewModel: WalletViewModel = hiltViewModel(),
) {
    // Nothing is loaded from here, because the ViewModel starts its first load in init. This route
    // only observes the state and offers retry.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().background(PageBackground)) {
        MallTopBar(title = "我的钱包", onBackClick = onBack)
        when {
            state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = BrandPrimary)
            }
            // Only a retry action is offered on failure. Leaving the page relies on the top bar's
            // back button.
            state.error != null -> MallStateView(
                icon = Icons.Outlined.CloudOff,
                title = "加载失败",
                body = state.error.orEmpty(),
                tint = InkMuted,
                primaryAction = MallStateAction(text = "重试") { viewModel.load() },
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item {
                    // The card is clipped before the walletCard brush is drawn, so the brush
                    // background follows the rounded corners.
                    Column(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(MallBrushes.walletCard).padding(20.dp),
                    ) {
                        Text("钱包余额(元)", color = NeutralWhite.copy(alpha = 0.8f), fontSize = 13.sp)
                        Text(PriceUtils.fenToYuan(state.balanceFen), color = NeutralWhite, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
                item {
                    // clickable comes after clip and background but before padding. The touch area
                    // and ripple therefore cover the whole rounded row, padding included.
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(NeutralWhite)
                            .clickable(onClick = onNavigateCoupon).padding(horizontal = 16.dp, vertical = 15.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("我的优惠券", color = TextPrimary, fontSize = 14.sp)
                        Spacer(Modifier.weight(1f))
                        // couponCount reads 0 both when no coupons exist and when the count
                        // request failed, because the ViewModel falls back to 0.
                        Text("${state.couponCount} 张可用", color = TextMuted, fontSize = 13.sp)
                        ForwardChevron()
                    }
                }
                item { Text("余额明细", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 6.dp)) }
                // The placeholder is an extra item added only for an empty list. In that case the
                // items call below adds nothing.
                if (state.records.isEmpty()) {
                    item { Text("暂无明细", color = TextMuted, fontSize = 13.sp) }
                }
                // Rows are keyed by record id, and Compose requires these keys to be unique within
                // the list.
                items(state.records, key = { it.id }) { WalletRecordRow(it) }
            }
        }
    }
}

@Composable
private fun WalletRecordRow(record: WalletRecord) {
    // Sign and colour both come from price. For example, 300 shows "+" and fenToYuan(300) in
    // SuccessGreen, while -300 shows "-" and fenToYuan(300) in PriceRed. A price of 0 counts as
    // income and gets "+".
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(NeutralWhite).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the title and time column take all the width the amount text leaves.
        Column(Modifier.weight(1f)) {
            Text(record.title, color = TextPrimary, fontSize = 14.sp)
            // createTime is read by Date as epoch milliseconds and shown as year.month.day
            // hour:minute.
            Text(
                SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA).format(Date(record.createTime)),
                color = TextMuted,
                fontSize = 11.sp,
            )
        }
        // 收入前加 +，支出金额本身为负。
        Text(
            text = (if (record.price >= 0) "+" else "-") + PriceUtils.fenToYuan(kotlin.math.abs(record.price)),
            color = if (record.price >= 0) SuccessGreen else PriceRed,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
