/*
 * Builds the account settings screen in Jetpack Compose. SettingRoute reads state from two Hilt
 * view models, collects their flows with lifecycle awareness, and passes plain values and
 * callbacks to SettingScreen, which holds no state of its own and only renders. SettingScreen
 * derives display strings with fallbacks, then stacks rounded cards made of small private row
 * composables. Profile rows only show a toast, navigation rows forward to the caller's callbacks,
 * and the delete-account and logout cards appear only while logged in.
 */
package com.lornenor.app.feature.mine

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.lornenor.app.core.designsystem.theme.BorderLine
import com.lornenor.app.core.designsystem.theme.BrandPrimary
import com.lornenor.app.core.designsystem.theme.DividerColor
import com.lornenor.app.core.designsystem.theme.FailBg
import com.lornenor.app.core.designsystem.theme.MallBrushes
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PageBackground
import com.lornenor.app.core.designsystem.theme.PriceRed
import com.lornenor.app.core.designsystem.theme.TextMuted
import com.lornenor.app.core.designsystem.theme.TextPrimary
import com.lornenor.app.core.model.ProtocolType

/** 设置页入口：注入 ViewModel，退出登录后回调 onLoggedOut。 */
@Composable
fun SettingRoute(
    onBack: () -> Unit,
    onToAddress: () -> Unit,
    onOpenProtocol: (ProtocolType) -> Unit,
    onDeleteAccount: () -> Unit,
    onLoggedOut: () -> Unit,
    mineViewModel: MineViewModel = hiltViewModel(),
    privacySettingViewModel: PrivacySettingViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // screen renders the latest emitted value when it becomes visible again.
    val uiState by mineViewModel.uiState.collectAsStateWithLifecycle()
    // The switch keeps no local state: a toggle goes to setPersonalizedAds and only shows once
    // this flow emits the new value.
    val personalizedAds by privacySettingViewModel.personalizedAds.collectAsStateWithLifecycle()
    // In the onLogout lambda, mineViewModel.logout() is started before onLoggedOut(), so the view
    // model is told first and navigation happens after.
    SettingScreen(
        uiState = uiState,
        personalizedAds = personalizedAds,
        onPersonalizedAdsChange = privacySettingViewModel::setPersonalizedAds,
        onBack = onBack,
        onToAddress = onToAddress,
        onOpenProtocol = onOpenProtocol,
        onDeleteAccount = onDeleteAccount,
        onLogout = {
            mineViewModel.logout()
            onLoggedOut()
        },
    )
}

/**
 * 账户设置页：资料、收货地址、协议隐私与个性化推荐开关；
 * 登录后显示注销账号与退出登录。
 */
@Composable
fun SettingScreen(
    uiState: MineUiState,
    personalizedAds: Boolean,
    onPersonalizedAdsChange: (Boolean) -> Unit,
    onBack: () -> Unit,
    onToAddress: () -> Unit,
    onOpenProtocol: (ProtocolType) -> Unit,
    onDeleteAccount: () -> Unit,
    onLogout: () -> Unit,
) {
    // memberUser can be null, so every profile field below is read with a safe call and a
    // fallback.
    val profile = uiState.memberUser
    // A missing or blank nickname falls back to "未设置"; for example, a nickname of "  " shows
    // "未设置".
    val nickname = profile?.nickname?.takeIf { it.isNotBlank() } ?: "未设置"
    // The session mobile wins over the profile mobile. If the session value is blank and the
    // profile has one, the profile value is shown; if both are missing or blank, "-" is shown.
    val mobile = uiState.session.mobile?.takeIf { it.isNotBlank() }
        ?: profile?.mobile?.takeIf { it.isNotBlank() }
        ?: "-"
    // A blank URL becomes null, so AvatarRow skips AsyncImage and shows only the fallback letter.
    val avatar = profile?.avatar?.takeIf { it.isNotBlank() }
    // The version name gets a "v" prefix, so "1.2.0" becomes "v1.2.0"; it is reused in both the
    // toast and the entity row.
    val appVersion = "v${uiState.versionName}"
    // 点击资料项仅提示暂不支持修改。
    val context = LocalContext.current
    // The same toast lambda is shared by the avatar, nickname and mobile rows. It uses the Context
    // taken from LocalContext during composition.
    val notEditable = {
        Toast.makeText(
            context,
            "当前版本暂不支持修改",
            Toast.LENGTH_SHORT,
        ).show()
    }
    // This is the only profile action that differs: it shows the app name with the prefixed
    // version.
    val aboutVersion = {
        Toast.makeText(
            context,
            "示例商城 当前版本 $appVersion",
            Toast.LENGTH_SHORT,
        ).show()
    }
    // The outer column fills the screen. The top bar stays fixed while only the inner column
    // scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBackground),
    ) {
        SettingTopBar(onBack = onBack)
        // 正文区域可滚动。
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(14.dp),
        ) {
            // 资料组 头像 昵称 手机号 当前应用主体。
            SettingCard {
                AvatarRow(avatar = avatar, onClick = notEditable)
                SettingDivider()
                InfoRow(label = "昵称", value = nickname, onClick = notEditable)
                SettingDivider()
                InfoRow(label = "手机号", value = mobile, onClick = notEditable)
                SettingDivider()
                // The row value and the aboutVersion toast both embed appVersion, so they always
                // show the same string.
                InfoRow(label = "当前应用主体", value = "示例商城 $appVersion", onClick = aboutVersion)
            }
            Spacer(Modifier.height(12.dp))
            // 协议隐私组 含个性化推荐开关。
            SettingCard {
                NavRow(label = "收货地址管理", onClick = onToAddress)
                SettingDivider()
                // Both protocol rows share one onOpenProtocol callback and differ only in the
                // ProtocolType they pass.
                NavRow(label = "用户协议", onClick = { onOpenProtocol(ProtocolType.USER_AGREEMENT) })
                SettingDivider()
                NavRow(label = "隐私政策", onClick = { onOpenProtocol(ProtocolType.PRIVACY_POLICY) })
                SettingDivider()
                // SwitchRow has no click handler on the row itself, so only the Switch toggles the
                // value.
                SwitchRow(
                    label = "个性化推荐",
                    checked = personalizedAds,
                    onCheckedChange = onPersonalizedAdsChange,
                )
            }
            // 仅登录后显示注销账号。
            if (uiState.isLoggedIn) {
                Spacer(Modifier.height(12.dp))
                SettingCard {
                    NavRow(label = "注销账号", onClick = onDeleteAccount)
                }
            }
            // 危险红色退出登录 未登隐藏。
            if (uiState.isLoggedIn) {
                Spacer(Modifier.height(16.dp))
                // LogoutCard only reports the press; the actual logout and navigation live in the
                // onLogout passed in.
                LogoutCard(onClick = onLogout)
            }
        }
    }
}

/**
 * statusBarsPadding is applied after background and before height. The white fill therefore
 * reaches behind the status bar, and the 44dp bar sits below it.
 */
@Composable
private fun SettingTopBar(onBack: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(NeutralWhite)
            .statusBarsPadding()
            .height(44.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The chevron is aligned to the start on its own, while the title uses the Box's center
        // alignment, so the title stays centered whatever the chevron's width.
        BackChevron(onBack = onBack, modifier = Modifier.align(Alignment.CenterStart).padding(start = 12.dp))
        Text("账户设置", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Clipping comes before background, so the white fill follows the 18dp corners. The border uses
 * the same shape, and the padding keeps rows and dividers inset from the edge.
 */
@Composable
private fun SettingCard(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(NeutralWhite)
            .border(1.dp, BorderLine, RoundedCornerShape(18.dp))
            .padding(horizontal = 16.dp, vertical = 4.dp),
        content = { content() },
    )
}

/**
 * This divider is a 1dp box, not a Material divider. It spans only the card's inner width, inside
 * the horizontal padding.
 */
@Composable
private fun SettingDivider() {
    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(DividerColor))
}

@Composable
private fun AvatarRow(avatar: String?, onClick: () -> Unit) {
    // clickable comes before padding, so the touch area includes the 13dp vertical padding.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("头像", color = TextPrimary, fontSize = 14.sp)
        Spacer(Modifier.weight(1f))
        // The gradient circle and the letter are drawn first. A non-null avatar is layered on top,
        // so if the image draws nothing, the letter stays visible.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(AvatarFallbackGradient),
            contentAlignment = Alignment.Center,
        ) {
            Text("容", color = NeutralWhite, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            if (avatar != null) {
                AsyncImage(
                    model = avatar,
                    contentDescription = "头像",
                    modifier = Modifier.fillMaxSize().clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String, onClick: () -> Unit) {
    // Like AvatarRow, the click area covers the padded height. The Spacer weight pushes the value
    // to the trailing edge.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = TextPrimary, fontSize = 14.sp)
        Spacer(Modifier.weight(1f))
        Text(value, color = TextMuted, fontSize = 13.sp)
    }
}

@Composable
private fun NavRow(label: String, onClick: () -> Unit) {
    // Same layout as InfoRow, but a forward chevron replaces the value text.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = TextPrimary, fontSize = 14.sp)
        Spacer(Modifier.weight(1f))
        ForwardChevron()
    }
}

/** 带开关的设置项。 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Vertical padding here is 6dp instead of 15dp because the Switch is taller than a line of
    // text, which keeps the row height close to the others.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = TextPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = NeutralWhite,
                checkedTrackColor = BrandPrimary,
            ),
        )
    }
}

/** 红色退出登录按钮，按下时背景变为 FailBg。 */
@Composable
private fun LogoutCard(onClick: () -> Unit) {
    // remember keeps the same interaction source across recompositions, so the pressed state is
    // not lost mid-press.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (pressed) FailBg else NeutralWhite)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text("退出登录", color = PriceRed, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * This is a file-level brush taken from MallBrushes.avatar, used as the avatar circle's background
 * behind the fallback letter.
 */
private val AvatarFallbackGradient = MallBrushes.avatar
