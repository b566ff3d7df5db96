/*
 * The member card page: opening it activates the card and claims its coupons (once per member,
 * decided by the server); guests are asked to log in first. Benefits come from the member-card
 * banners.
 */
package com.lornenor.app.feature.member

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.Canvas
import com.lornenor.app.core.designsystem.theme.Champagne
import com.lornenor.app.core.designsystem.theme.Ink
import com.lornenor.app.core.designsystem.theme.InkMuted
import com.lornenor.app.core.designsystem.theme.MallBrushes
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PlumDeep
import com.lornenor.app.core.model.Coupon

/**
 * Renders MemberCardViewModel's state as a card header, then the claimed coupons and the benefit
 * banners when they are non-empty. The header's status line and button follow the loading,
 * activation and login flags. Logging in and following a benefit are left to the callbacks.
 */
@Composable
fun MemberCardRoute(
    onBack: () -> Unit,
    onOpenLogin: () -> Unit,
    onNavigateRoute: (String) -> Unit,
    viewModel: MemberCardViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().background(Canvas)) {
        MallTopBar(title = "花城黑曜礼遇卡", onBackClick = onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(MallBrushes.obsidianCard).padding(18.dp),
            ) {
                Text("花城黑曜礼遇卡", color = Champagne, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold)
                // Order matters here. Loading wins over everything, then activation, then the
                // guest case. Only a logged-in, not-activated state that has finished loading
                // shows the error, or a generic failure text when error is null.
                val status = when {
                    state.loading -> "开通中…"
                    state.activated -> "已开通 · 礼券已放入账户"
                    !state.loggedIn -> "登录后即可开通"
                    else -> state.error ?: "开通失败"
                }
                Text(status, color = NeutralWhite.copy(alpha = 0.78f), fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
                // The button appears only when loading has finished without activation. Logged-in
                // members retry load, and guests are sent to login; the view model reloads by
                // itself when the logged-in flag changes.
                if (!state.loading && !state.activated) {
                    Text(
                        if (state.loggedIn) "重试" else "去登录",
                        modifier = Modifier
                            .padding(top = 10.dp)
                            .clip(RoundedCornerShape(999.dp))
                            .background(Champagne)
                            .clickable { if (state.loggedIn) viewModel.load() else onOpenLogin() }
                            .padding(horizontal = 14.dp, vertical = 6.dp),
                        color = PlumDeep,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // Coupons are non-empty only once a claim has succeeded, so this section appears only
            // after activation.
            if (state.coupons.isNotEmpty()) {
                Text("卡内礼券", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                state.coupons.forEach { CouponRow(it) }
            }
            if (state.benefits.isNotEmpty()) {
                Text("会员权益", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // A benefit is clickable only when its url is non-blank, and that url is passed
                // unchanged to onNavigateRoute. The subtitle line is skipped when blank.
                state.benefits.forEach { benefit ->
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(NeutralWhite)
                            .clickable(enabled = benefit.url.isNotBlank()) { onNavigateRoute(benefit.url) }
                            .padding(14.dp),
                    ) {
                        Text(benefit.title, color = Ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        if (benefit.subtitle.isNotBlank()) Text(benefit.subtitle, color = InkMuted, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/**
 * Shows the coupon's name on the left and its value on the right of one row.
 */
@Composable
private fun CouponRow(coupon: Coupon) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(MallBrushes.couponFace).padding(14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(coupon.name, color = NeutralWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // When discountType is 2, the value is discountPercent divided by 10 with the 折 suffix: 85
        // gives "8.5 折", and a null percent gives "10.0 折". Any other type shows ¥ followed by
        // discountPrice run through PriceUtils.fenToYuan, with null treated as 0.
        val amount = if (coupon.discountType == 2) "${(coupon.discountPercent ?: 100) / 10.0} 折" else "¥" + PriceUtils.fenToYuan(coupon.discountPrice ?: 0)
        Text(amount, color = NeutralWhite, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
    }
}
