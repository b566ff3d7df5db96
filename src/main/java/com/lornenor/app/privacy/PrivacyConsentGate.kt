/*
 * Gates the app's content behind a one-time privacy consent. The gate watches a nullable agreed
 * flag from the preferences source and shows one of three things: a splash placeholder, the
 * consent screen, or the wrapped content. The consent screen draws the splash image behind a
 * dialog the user cannot dismiss. The dialog's card holds a scrollable body, a row of links and
 * two buttons. Clicking a protocol name stores that type in local state, which swaps the whole
 * screen for the protocol page until its back action clears the state. Agreeing only calls
 * onAgreed and nothing here writes the flag, so the content appears only once the flow emits true.
 */
package com.lornenor.app.privacy

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.lornenor.app.R
import com.lornenor.app.core.datastore.MallPreferencesDataSource
import com.lornenor.app.core.designsystem.theme.brandPrimary
import com.lornenor.app.core.designsystem.theme.chevronGray
import com.lornenor.app.core.designsystem.theme.textMuted
import com.lornenor.app.core.designsystem.theme.textPrimary
import com.lornenor.app.core.designsystem.theme.textSecondary
import com.lornenor.app.core.model.ProtocolType
import com.lornenor.app.feature.mine.ProtocolRoute

/** 首次启动的隐私协议门禁：
 *  - preferences 尚未加载（null）→ 显示闪屏图标占位，不渲染内容
 *  - 未同意（false）→ 协议弹窗，同意前不渲染 [content]
 *  - 已同意（true）→ 渲染 [content] */
@Composable
fun PrivacyConsentGate(
    preferences: MallPreferencesDataSource,
    onAgreed: () -> Unit,
    content: @Composable () -> Unit,
) {
    // collectAsState(null) makes null the value until the flow first emits, so users who already
    // agreed see the placeholder instead of a brief consent dialog.
    when (preferences.privacyAgreed.collectAsState(null).value) {
        // Uses the same white background and 288dp image as ConsentScreen, so the backdrop stays
        // the same when loading turns into the consent prompt.
        null -> Box(Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(R.drawable.splash_icon),
                contentDescription = null,
                modifier = Modifier.size(288.dp),
            )
        }
        // content is composed only in this branch, never while the flag is null or false.
        true -> content()
        false -> ConsentScreen(onAgreed)
    }
}

@Composable
private fun ConsentScreen(onAgree: () -> Unit) {
    // Non-null while a protocol page is open; because it is held with remember, it goes back to
    // null if ConsentScreen leaves composition.
    var viewing by remember { mutableStateOf<ProtocolType?>(null) }
    // as? gives null when the context is not an Activity, and in that case the decline callback
    // does nothing.
    val activity = LocalContext.current as? Activity

    // 协议查看复用 mine 模块的原生页面；查看期间接管返回键回协议选择，绕过门禁的强制拦截
    viewing?.let {
        // This handler is registered only while a page is shown; it clears the selection so back
        // returns to the consent dialog.
        BackHandler { viewing = null }
        ProtocolRoute(type = it, onBack = { viewing = null })
        // The early return skips both the backdrop and the Dialog, so the dialog window is not
        // shown on top of the protocol page.
        return
    }

    Box(Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.Center) {
        Image(
            painter = painterResource(R.drawable.splash_icon),
            contentDescription = null,
            modifier = Modifier.size(288.dp),
        )
    }

    // onDismissRequest is empty and both dismiss paths are turned off, so the only ways out are
    // the card's buttons and links. usePlatformDefaultWidth = false lets ConsentCard set its own
    // width.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        ConsentCard(
            onOpen = { viewing = it },
            onAgree = onAgree,
            // 不同意 = 关闭/退出应用
            onDecline = { activity?.finishAffinity() },
        )
    }
}

/**
 * buildLinkedBody matches this exact text, so a body string gets a link only if it contains the
 * label verbatim, brackets included.
 */
private const val PRIVACY_POLICY_LABEL = "《隐私政策》"
private const val USER_AGREEMENT_LABEL = "《用户协议》"

@Composable
private fun ConsentCard(
    onOpen: (ProtocolType) -> Unit,
    onAgree: () -> Unit,
    onDecline: () -> Unit,
) {
    val appName = stringResource(R.string.app_name)
    val screenHeight = LocalConfiguration.current.screenHeightDp
    // The scroll area is 20% of the screen height in dp, clamped to 140..220. For example, 640dp
    // gives 128, raised to 140; 900dp gives 180; 1200dp gives 240, capped at 220.
    val contentHeight = (screenHeight * 0.20f).coerceIn(140f, 220f).dp
    val linkStyles = TextLinkStyles(SpanStyle(color = brandPrimary))
    val scrollState = rememberScrollState()

    // The card takes 82% of the dialog width, up to a maximum of 360dp.
    Column(
        modifier = Modifier
            .fillMaxWidth(0.82f)
            .widthIn(max = 360.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "用户协议与隐私政策",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 22.dp, bottom = 16.dp),
            color = textPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )

        // scrollIndicator comes before verticalScroll, so it draws over the fixed viewport of
        // height contentHeight. The padding comes after, so it sits inside the scrolled content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(contentHeight)
                .scrollIndicator(scrollState)
                .verticalScroll(scrollState)
                .padding(horizontal = 20.dp),
        ) {
            BodyText("欢迎使用$appName！")
            LinkedBodyText(
                "我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读${USER_AGREEMENT_LABEL}与${PRIVACY_POLICY_LABEL}，重点包括：",
                onOpen,
            )
            BodyText("1. 在您同意后，我们会收集设备信息（如设备标识符、设备型号、系统版本），用于保障账号与交易安全、防范欺诈风险、优化服务体验；")
            BodyText("2. 当您使用需要调用位置等系统权限的功能时，我们会在您触发该功能时向您说明使用目的并征求授权，您可以拒绝，拒绝后不影响您使用其他功能；")
            // This item's links are URL annotations opened by the platform URI handler, unlike the
            // Clickable protocol links, which route to onOpen.
            Text(
                text = buildAnnotatedString {
                    append("3. 本应用接入北京巨量引擎网络技术有限公司的穿山甲广告 SDK 及融合 SDK（GroMore），用于广告展示、个性化推荐、效果统计和反作弊。同意后才会启动该 SDK，SDK 会收集设备标识符（Android ID、OAID）、设备型号、系统版本及网络信息。您可以在「我的 - 设置 - 个性化推荐」中关闭个性化广告。详情请查看")
                    withLink(
                        LinkAnnotation.Url("https://www.csjplatform.com/privacy", linkStyles),
                    ) { append("《穿山甲广告 SDK 隐私政策》") }
                    append("、")
                    withLink(
                        LinkAnnotation.Url("https://www.csjplatform.com/terms/gromoresdk-privacy", linkStyles),
                    ) { append("《融合 SDK 隐私政策》") }
                    append("；")
                },
                color = textSecondary,
                fontSize = 15.sp,
                lineHeight = 24.sp,
            )
            LinkedBodyText(
                "4. 您可以通过${PRIVACY_POLICY_LABEL}了解我们如何收集、使用、存储和保护您的个人信息，以及您享有的查阅、更正、删除等权利。",
                onOpen,
            )
        }

        ConsentLinkRow(onOpen)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Equal weights split the button row in half.
            CardButton("不同意", textPrimary, onDecline, Modifier.weight(1f))
            CardButton("同意并继续", brandPrimary, onAgree, Modifier.weight(1f))
        }
    }
}

@Composable
private fun BodyText(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(bottom = 4.dp),
        color = textSecondary,
        fontSize = 15.sp,
        lineHeight = 24.sp,
    )
}

@Composable
private fun LinkedBodyText(text: String, onOpen: (ProtocolType) -> Unit) {
    val linkStyles = TextLinkStyles(SpanStyle(color = brandPrimary))
    Text(
        text = buildLinkedBody(text, linkStyles, onOpen),
        modifier = Modifier.padding(bottom = 4.dp),
        color = textSecondary,
        fontSize = 15.sp,
        lineHeight = 24.sp,
    )
}

// 将正文中的协议名替换为可点击链接
private fun buildLinkedBody(
    text: String,
    linkStyle: TextLinkStyles,
    onOpen: (ProtocolType) -> Unit,
): AnnotatedString = buildAnnotatedString {
    // index marks the start of the text that has not yet been copied into the builder.
    var index = 0
    while (index < text.length) {
        val userStart = text.indexOf(USER_AGREEMENT_LABEL, index)
        val privacyStart = text.indexOf(PRIVACY_POLICY_LABEL, index)
        // Takes whichever label occurs first at or after index. When neither remains, the loop
        // breaks and the tail is appended after it.
        val next = listOf(userStart, privacyStart)
            .filter { it >= 0 }
            .minOrNull() ?: break
        // The two labels differ after their first character, so they cannot match at the same
        // position; next equals userStart only when the user label was found first.
        val linkText = if (next == userStart) USER_AGREEMENT_LABEL else PRIVACY_POLICY_LABEL
        val type = if (next == userStart) ProtocolType.USER_AGREEMENT else ProtocolType.PRIVACY_POLICY
        append(text.substring(index, next))
        withLink(
            LinkAnnotation.Clickable(
                tag = "protocol_link_$next",
                styles = linkStyle,
                linkInteractionListener = { onOpen(type) },
            ),
        ) { append(linkText) }
        // Jumps past the label so the same match is not found again. For example, a six-character
        // label found at 10 moves index to 16.
        index = next + linkText.length
    }
    // Copies whatever follows the last link; when index equals the length, this appends an empty
    // string.
    append(text.substring(index))
}

@Composable
private fun ConsentLinkRow(onOpen: (ProtocolType) -> Unit) {
    // FlowRow moves segments onto new lines when the card is narrow, and only breaks between whole
    // segments.
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = 20.dp, top = 6.dp, bottom = 0.dp),
    ) {
        LinkSegment("阅读完整的", textMuted)
        LinkSegment("《用户协议》", brandPrimary) { onOpen(ProtocolType.USER_AGREEMENT) }
        LinkSegment("和", textMuted)
        LinkSegment("《隐私政策》", brandPrimary) { onOpen(ProtocolType.PRIVACY_POLICY) }
        LinkSegment("了解详细内容。", textMuted)
    }
}

@Composable
private fun LinkSegment(text: String, color: Color, onClick: (() -> Unit)? = null) {
    Text(
        text = text,
        modifier = Modifier
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 6.dp),
        color = color,
        fontSize = 15.sp,
        lineHeight = 24.sp,
    )
}

@Composable
private fun CardButton(text: String, color: Color, onClick: () -> Unit, modifier: Modifier) {
    // The caller's modifier, carrying the row weight, is applied first; then a fixed 52dp height
    // is set and the whole box becomes the click target.
    Box(
        modifier = modifier.height(52.dp).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = color, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}

// 右侧竖向滚动条，仅在内容可滚动时绘制
private fun Modifier.scrollIndicator(scrollState: ScrollState): Modifier =
    drawWithContent {
        // The content is drawn first so the thumb appears on top of it.
        drawContent()
        val maxScroll = scrollState.maxValue
        // maxValue is 0 when the content fits, so no thumb is drawn.
        if (maxScroll <= 0) return@drawWithContent

        val trackHeight = size.height
        // Thumb height is the track multiplied by the visible fraction, track / (maxScroll +
        // track), with a minimum of 24dp. For example, a 200px track with maxScroll 600 gives
        // 50px; with maxScroll 3000 it gives 12.5px, which is raised to 24dp.
        val thumbHeight = maxOf(trackHeight * trackHeight / (maxScroll + trackHeight), 24.dp.toPx())
        // Maps the scroll position linearly onto the free part of the track: the thumb's top is at
        // 0 when value is 0 and its bottom meets the track's bottom at maxScroll. For example,
        // track 200, thumb 50, value 300 of 600 gives 75.
        val offset = (trackHeight - thumbHeight) * scrollState.value / maxScroll
        val thumbWidth = 3.dp.toPx()
        // Places the 3dp thumb 6dp in from the right edge, inside the body's 20dp horizontal
        // padding.
        val x = size.width - thumbWidth - 6.dp.toPx()
        drawRoundRect(
            color = chevronGray,
            topLeft = Offset(x, offset),
            size = Size(thumbWidth, thumbHeight),
            cornerRadius = CornerRadius(thumbWidth / 2),
        )
    }
