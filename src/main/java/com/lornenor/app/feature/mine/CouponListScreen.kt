/*
 * Renders the coupon list page. The route collects the view model's UI state with lifecycle
 * awareness and passes it to a stateless screen. The screen shows a spinner while loading, an
 * empty message when there are no coupons, and otherwise a lazy list of cards. Each card derives
 * one usable flag from the coupon status, and that flag drives its opacity, face background,
 * button colour, label and whether the button calls onUseCoupon. Private helpers turn fen amounts,
 * discount values and end timestamps into display text, and validityText depends on formatDate
 * returning the LONG_TERM marker for missing times.
 */
package com.lornenor.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.MallBrushes
import com.lornenor.app.core.designsystem.theme.berry
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.champagne
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.iris
import com.lornenor.app.core.designsystem.theme.neutralWhite
import com.lornenor.app.core.designsystem.theme.pageBackground
import com.lornenor.app.core.designsystem.theme.surfaceWell
import com.lornenor.app.core.designsystem.theme.textMuted
import com.lornenor.app.core.model.Coupon

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * discountType value that selects the discount face (number plus 折); any other value falls back to
 * the cash face with ¥ and an amount.
 */
private const val DISCOUNT_TYPE_PERCENT = 2
/**
 * formatDate returns this as a marker and validityText compares against it, so changing the text
 * changes both the fallback display and the match that produces 长期有效.
 */
private const val LONG_TERM = "长期"

/** 「优惠券」页入口。 */
@Composable
fun CouponListRoute(
    onBack: () -> Unit,
    onUseCoupon: () -> Unit = {},
    viewModel: CouponListViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state is not gathered for a
    // hidden screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    CouponListScreen(uiState = state, onBack = onBack, onUseCoupon = onUseCoupon, onSelectTab = viewModel::selectTab)
}

@Composable
fun CouponListScreen(
    uiState: CouponListUiState,
    onBack: () -> Unit,
    onUseCoupon: () -> Unit,
    onSelectTab: (Int) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().background(pageBackground),
    ) {
        MallTopBar(title = "优惠券", onBackClick = onBack)
        // 页签按券状态筛选：未使用 / 已使用 / 已过期。
        TabRow(selectedTabIndex = uiState.selectedTab, containerColor = neutralWhite, contentColor = iris) {
            COUPON_TABS.forEachIndexed { index, (title, _) ->
                Tab(selected = uiState.selectedTab == index, onClick = { onSelectTab(index) }, text = { Text(title, fontSize = 14.sp) })
            }
        }
        // Loading is checked first, so a non-empty list is hidden while loading is true, and the
        // empty message appears only once loading is false.
        when {
            uiState.loading -> LoadingContent()
            uiState.coupons.isEmpty() -> EmptyContent()
            else -> CouponList(uiState.coupons, onUseCoupon)
        }
    }
}

@Composable
private fun LoadingContent() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = iris)
    }
}

@Composable
private fun EmptyContent() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text("暂无优惠券", fontSize = 14.sp, color = textMuted)
    }
}

@Composable
private fun CouponList(list: List<Coupon>, onUseCoupon: () -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Keying by coupon id lets item state follow its coupon when the list changes; LazyColumn
        // throws if two coupons share an id.
        items(list, key = { it.id }) { coupon ->
            CouponCard(coupon, onUseCoupon)
        }
    }
}

/**
 * 单张优惠券卡片：左侧券面，右侧信息区；不可用时整体半透明。
 */
@Composable
internal fun CouponCard(coupon: Coupon, onUseCoupon: () -> Unit) {
    // Only status 1 counts as usable; every other status gets the dimmed look and a non-clickable
    // button, labelled 已使用 for status 2 and 已过期 otherwise.
    val usable = coupon.status == 1
    val radius = 14.dp
    // IntrinsicSize.Min lets both halves' fillMaxHeight stretch to the taller child, so the left
    // face always matches the height of the info area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clip(RoundedCornerShape(radius))
            .alpha(if (usable) 1f else 0.5f),
        verticalAlignment = Alignment.Top,
    ) {
        // ── 左券面：可用时渐变底，否则灰底；宽 106 ──
        Column(
            modifier = Modifier
                .width(106.dp)
                .fillMaxHeight()
                .then(
                    if (usable) Modifier.background(MallBrushes.couponFace)
                    else Modifier.background(surfaceWell),
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // discountType 为 2 按折扣显示，其余（含未知）按现金（¥ + 金额）显示
            if (coupon.discountType == DISCOUNT_TYPE_PERCENT) {
                // For example, a discountPercent of 85 goes through formatDiscount as 8.5 and
                // shows 8.5折.
                Text(
                    text = "${formatDiscount(coupon.discountPercent)}折",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = champagne,
                )
            } else {
                Row(verticalAlignment = Alignment.Bottom) {
                    Text("¥", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = champagne, modifier = Modifier.padding(bottom = 3.dp))
                    // couponYuan strips trailing zeros from whatever PriceUtils.fenToYuan returns,
                    // so the amount has no redundant decimals.
                    Text(couponYuan(coupon.discountPrice), fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, color = champagne)
                }
            }
            Spacer(Modifier.height(2.dp))
            // Any usePrice of 0 or below shows 无门槛; a positive value is converted from fen, for
            // example 10000 fen reads 满100可用 if fenToYuan gives 100.00.
            Text(
                text = if (coupon.usePrice > 0) "满${couponYuan(coupon.usePrice)}可用" else "无门槛",
                fontSize = 10.5.sp,
                color = neutralWhite.copy(alpha = 0.8f),
            )
        }

        // ── 右信息区：白底，右侧圆角描边，高度随卡片拉伸 ──
        val rightShape = RoundedCornerShape(topEnd = radius, bottomEnd = radius)
        // The border is drawn before the padding, so the padding sits inside the stroke; the
        // stroke's shape rounds only the right corners to meet the outer clip.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(neutralWhite)
                .border(1.dp, borderLine, rightShape)
                .padding(radius),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // 名称单行，超出省略
                Text(
                    text = coupon.name,
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.Bold,
                    color = ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(5.dp))
                Text(
                    text = if (coupon.status == 2) "已使用" else validityText(usable, coupon.validEndTime),
                    fontSize = 11.sp,
                    color = inkMuted,
                )
            }
            // 按钮：胶囊形，仅可用时可点击
            val buttonShape = RoundedCornerShape(999.dp)
            // clickable comes after clip, so the ripple stays inside the capsule, and before
            // padding, so the whole capsule including its side padding is tappable.
            Box(
                modifier = Modifier
                    .height(30.dp)
                    .clip(buttonShape)
                    .background(if (usable) berry else surfaceWell)
                    .then(if (usable) Modifier.clickable(onClick = onUseCoupon) else Modifier)
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = if (usable) "去使用" else if (coupon.status == 2) "已使用" else "已过期",
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (usable) neutralWhite else inkMuted,
                )
            }
        }
    }
}

/** 折扣值除以 10 展示：90 得 "9"；95 得 "9.5"。 */
private fun formatDiscount(percent: Int?): String {
    // A null percent is treated as 0, so the face reads 0折.
    val value = (percent ?: 0) / 10.0
    // Whole values drop the .0 through toInt; others use Double.toString, so 87 gives 8.7.
    return if (value % 1.0 == 0.0) value.toInt().toString() else value.toString()
}

/** 分转元并去掉小数末尾多余的 0。 */
private fun couponYuan(fen: Int?): String {
    val yuan = PriceUtils.fenToYuan(fen)
    // Trimming runs only when a dot is present, so 100 keeps its zeros; 12.50 becomes 12.5 and
    // 5.00 becomes 5. and then 5.
    return if (yuan.contains('.')) yuan.trimEnd('0').trimEnd('.') else yuan
}

/** 日期描述：长期 + 可用 →"长期有效"；可用 →"YYYY.MM.DD 到期"；不可用 →"已于 … 过期" */
private fun validityText(usable: Boolean, endMillis: Long?): String {
    // Because formatDate yields LONG_TERM for a missing end time, an unusable coupon without one
    // reads 已于 长期 过期.
    val dateText = formatDate(endMillis)
    return when {
        usable && dateText == LONG_TERM -> "长期有效"
        usable -> "$dateText 到期"
        else -> "已于 $dateText 过期"
    }
}

private fun formatDate(endMillis: Long?): String {
    // A null or non-positive timestamp is treated as having no expiry rather than being formatted
    // as the epoch.
    if (endMillis == null || endMillis <= 0) return LONG_TERM
    // A new SimpleDateFormat is built on each call, so no instance of this non-thread-safe class
    // is shared. Date(endMillis) is rendered in the device's default time zone.
    val fmt = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
    return fmt.format(Date(endMillis))
}
