/*
 * Builds a member-card entry for the home feature. A fixed sentinel Banner can sit among ordinary
 * Banner values and be recognised by identity. A composable draws the card shown for that
 * sentinel, and a dialog promotes the same membership offer. Both composables are stateless: they
 * only forward taps to the callbacks they receive, so the caller decides when the dialog is shown
 * and what opening means.
 */
package com.lornenor.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.lornenor.app.core.designsystem.theme.MallBrushes
import com.lornenor.app.core.designsystem.theme.champagne
import com.lornenor.app.core.designsystem.theme.neutralWhite
import com.lornenor.app.core.designsystem.theme.plumDeep
import com.lornenor.app.core.model.Banner

/**
 * 会员卡占位 Banner，通过引用相等识别（见 [isMemberCard]）。
 */
val MemberCardBannerItem = Banner(-1L, "会员卡", "", "", "", "", "", "", "")

/**
 * Uses reference identity, not equals. Only the single MemberCardBannerItem instance matches, so
 * another Banner built with the same arguments returns false, whatever its equals does.
 */
fun Banner.isMemberCard(): Boolean = this === MemberCardBannerItem

/**
 * 会员卡入口卡片，点击时调用 [onOpen]。
 */
@Composable
fun MemberCardBanner(onOpen: () -> Unit) {
    // The modifier order matters here. The background and clickable come before the padding, so
    // the whole filled area, padding included, is coloured and tappable. Any tap on the card,
    // including on the pill-shaped button drawn inside it, calls onOpen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MallBrushes.obsidianCard)
            .clickable(onClick = onOpen)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // A large, faint decorative star pinned to the top end, inside the Box padding. It has a
        // null contentDescription, so accessibility services skip it.
        Icon(
            imageVector = Icons.Filled.Star,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size(84.dp),
            tint = champagne.copy(alpha = 0.10f),
        )

        // The align(CenterStart) here overrides the Box's TopStart default, so the text block is
        // vertically centred. It is drawn after the star, so it sits above it.
        Column(
            modifier = Modifier.align(Alignment.CenterStart),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The title row pairs a small star with the card name.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = champagne,
                )
                Text(
                    text = "花城黑曜礼遇卡",
                    modifier = Modifier.padding(start = 5.dp),
                    color = champagne,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 24.sp,
                )
            }
            // A subtitle drawn in white at 78% opacity, so it reads as secondary to the champagne
            // title.
            Text(
                text = "开通即享全馆免邮 · 专属礼券 · 甄选优先",
                color = neutralWhite.copy(alpha = 0.78f),
                fontSize = 11.5.sp,
                lineHeight = 15.sp,
            )
            // With a height of 28dp, a corner radius of 999dp is larger than half the height, so
            // the shape clamps to fully round ends. The clip comes before the background so the
            // fill follows that pill shape. The row has no click handler of its own.
            Row(
                modifier = Modifier
                    .height(28.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(champagne)
                    .padding(horizontal = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "去开通",
                    color = plumDeep,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 14.sp,
                )
            }
        }
    }
}

/**
 * 会员礼遇提示对话框：点击卡片调用 [onOpen]，点击关闭按钮或外部调用 [onDismiss]。
 */
@Composable
fun MemberPromptDialog(onOpen: () -> Unit, onDismiss: () -> Unit) {
    // onDismissRequest is how Dialog reports a back press or an outside tap with its default
    // properties. The dialog stays up while it is composed, so the caller hides it by leaving it
    // out of composition.
    Dialog(onDismissRequest = onDismiss) {
        // Stacks the card and the separate close button, centred horizontally.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The clickable comes after the clip, so the ripple stays inside the 24dp rounded
            // corners. It comes before the padding, so the whole card surface calls onOpen.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(24.dp))
                    .background(MallBrushes.obsidianDialog)
                    .border(1.dp, champagne.copy(alpha = 0.45f), RoundedCornerShape(24.dp))
                    .clickable(onClick = onOpen)
                    .padding(start = 22.dp, top = 26.dp, end = 22.dp, bottom = 22.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // 勋章图标
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .background(champagne.copy(alpha = 0.16f))
                        .border(1.dp, champagne.copy(alpha = 0.40f), RoundedCornerShape(20.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    // This star has a null contentDescription, so it is not announced.
                    Icon(
                        imageVector = Icons.Filled.Star,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = champagne,
                    )
                }

                // The headline is centred, with a 28sp line height so wrapped lines stay evenly
                // spaced.
                Text(
                    text = "黑曜会员礼遇资格",
                    color = champagne,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 28.sp,
                )
                // The benefit summary is drawn at the same 78% white opacity as the card subtitle.
                Text(
                    text = "全馆免邮 · 专属礼券 · 甄选优先发货",
                    color = neutralWhite.copy(alpha = 0.78f),
                    fontSize = 12.5.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp,
                )

                // 主按钮
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp)
                        .height(44.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(champagne),
                    contentAlignment = Alignment.Center,
                ) {
                    // The primary button has no click handler of its own. Tapping it reaches the
                    // card's clickable and so calls onOpen.
                    Text(
                        text = "立即领取黑曜礼券",
                        color = plumDeep,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
            }

            // 关闭按钮
            Box(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(neutralWhite.copy(alpha = 0.16f))
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                // This icon carries a content description, unlike the decorative stars. Its Box
                // sits outside the card, so tapping it calls only onDismiss and never onOpen.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "关闭",
                    modifier = Modifier.size(20.dp),
                    tint = neutralWhite,
                )
            }
        }
    }
}
