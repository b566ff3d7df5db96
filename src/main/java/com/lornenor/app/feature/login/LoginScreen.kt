/*
 * Draws the login screen from LoginViewModel's state and sends every input and click back to the
 * view model. The mode tabs decide whether the second field holds a password or an SMS code; the
 * SMS field has a send button that counts down. One fixed-height line shows either the error or
 * the info message. The screen leaves by itself once state.loggedIn turns true, while a back press
 * from the top bar or the system goes through onBackWithTab.
 */
package com.lornenor.app.feature.login

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.Berry
import com.lornenor.app.core.designsystem.theme.BrandPrimary
import com.lornenor.app.core.designsystem.theme.BorderLine
import com.lornenor.app.core.designsystem.theme.Jade
import com.lornenor.app.core.designsystem.theme.MallBrushes
import com.lornenor.app.core.designsystem.theme.MallRadius
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.TextMuted
import com.lornenor.app.core.designsystem.theme.TextPlaceholder
import com.lornenor.app.core.designsystem.theme.TextPrimary
import com.lornenor.app.core.model.ProtocolType

/**
 * 登录页：手机号 + 密码 / 短信验证码两种方式。
 * 返回（顶栏或系统返回）走 [onBackWithTab]，放弃登录时清掉上一页请求的 tab；登录成功走 [onBack]。
 */
@Composable
fun LoginRoute(
    onBackWithTab: () -> Unit,
    onBack: () -> Unit,
    onNavigateProtocol: (ProtocolType) -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so state is only gathered while the screen is at least
    // started.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on loggedIn, so the effect reruns only when that flag changes. It calls onBack once
    // the flag becomes true; a false value does nothing.
    LaunchedEffect(state.loggedIn) { if (state.loggedIn) onBack() }
    // Intercepts the system back press so it takes the same path as the top bar's back arrow
    // instead of the default pop.
    BackHandler(onBack = onBackWithTab)

    Column(Modifier.fillMaxSize().background(NeutralWhite)) {
        MallTopBar(title = "登录", onBackClick = onBackWithTab)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(32.dp))
            Image(
                painter = painterResource(R.drawable.login_logo),
                contentDescription = null,
                modifier = Modifier.size(72.dp).clip(RoundedCornerShape(MallRadius.lg.dp)),
            )
            Spacer(Modifier.height(28.dp))
            // Tab selection comes from state.mode. Switching modes also clears error and message
            // in the view model.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                ModeTab("密码登录", state.mode == LoginMode.PASSWORD) { viewModel.switchMode(LoginMode.PASSWORD) }
                ModeTab("验证码登录", state.mode == LoginMode.SMS) { viewModel.switchMode(LoginMode.SMS) }
            }
            Spacer(Modifier.height(20.dp))
            // The view model strips non-digits and cuts the value to 11 characters, so the field
            // shows the filtered value, not the raw keystrokes.
            LoginField(
                value = state.mobile,
                onValueChange = viewModel::onMobileChange,
                placeholder = "请输入手机号",
                keyboardType = KeyboardType.Phone,
            )
            Spacer(Modifier.height(12.dp))
            // Only one second field is shown at a time. Password and code are stored separately,
            // so switching back to a mode restores what was typed there.
            when (state.mode) {
                // password = true masks the input with PasswordVisualTransformation.
                LoginMode.PASSWORD -> LoginField(
                    value = state.password,
                    onValueChange = viewModel::onPasswordChange,
                    placeholder = "请输入密码",
                    keyboardType = KeyboardType.Password,
                    password = true,
                )
                // The code field brings up a numeric keyboard but is not masked, because password
                // stays false here.
                LoginMode.SMS -> LoginField(
                    value = state.code,
                    onValueChange = viewModel::onCodeChange,
                    placeholder = "请输入验证码",
                    keyboardType = KeyboardType.NumberPassword,
                    trailing = {
                        TextButton(
                            onClick = viewModel::sendCode,
                            enabled = state.countdown == 0 && !state.sendingCode,
                        ) {
                            // The button is disabled during the countdown and while a send is in
                            // flight. With countdown 45 the label reads "45s后重发" in the muted
                            // color; at 0 it returns to the brand-colored send label.
                            Text(
                                if (state.countdown > 0) "${state.countdown}s后重发" else "获取验证码",
                                color = if (state.countdown > 0) TextMuted else BrandPrimary,
                                fontSize = 14.sp,
                            )
                        }
                    },
                )
            }
            // The fixed 32dp height keeps this line's space whether or not a message is shown, so
            // the button below does not jump. The error wins: when error is non-null the Text call
            // yields Unit, which is not null, so the message branch is skipped.
            Box(Modifier.fillMaxWidth().height(32.dp), contentAlignment = Alignment.CenterStart) {
                state.error?.let { Text(it, color = Berry, fontSize = 13.sp) }
                    ?: state.message?.let { Text(it, color = Jade, fontSize = 13.sp) }
            }
            // Clicks are disabled while submitting, so taps during a request are ignored, and a
            // spinner replaces the label until the request ends.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(MallRadius.pill.dp))
                    .background(MallBrushes.primaryButton)
                    .clickable(enabled = !state.submitting, onClick = viewModel::login),
                contentAlignment = Alignment.Center,
            ) {
                if (state.submitting) {
                    CircularProgressIndicator(Modifier.size(22.dp), color = NeutralWhite, strokeWidth = 2.dp)
                } else {
                    Text("立即登录", color = NeutralWhite, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            Spacer(Modifier.height(16.dp))
            // FlowRow lets the agreement sentence wrap onto a second line on narrow screens while
            // staying centered.
            FlowRow(horizontalArrangement = Arrangement.Center, modifier = Modifier.fillMaxWidth()) {
                Text("登录即表示同意", color = TextMuted, fontSize = 12.sp)
                // Each link only reports its protocol type; navigation is left to the caller.
                Text(
                    "《用户协议》",
                    color = BrandPrimary,
                    fontSize = 12.sp,
                    modifier = Modifier.clickable { onNavigateProtocol(ProtocolType.USER_AGREEMENT) },
                )
                Text("和", color = TextMuted, fontSize = 12.sp)
                Text(
                    "《隐私政策》",
                    color = BrandPrimary,
                    fontSize = 12.sp,
                    modifier = Modifier.clickable { onNavigateProtocol(ProtocolType.PRIVACY_POLICY) },
                )
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * The selected tab is larger, bold and underlined in the brand color. The unselected underline is
 * painted white on the white background rather than removed, so both tabs keep the same height.
 */
@Composable
private fun ModeTab(text: String, selected: Boolean, onClick: () -> Unit) {
    Column(Modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text,
            color = if (selected) TextPrimary else TextMuted,
            fontSize = if (selected) 18.sp else 16.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        )
        Spacer(Modifier.height(4.dp))
        Box(
            Modifier
                .size(width = 20.dp, height = 3.dp)
                .clip(RoundedCornerShape(MallRadius.pill.dp))
                .background(if (selected) BrandPrimary else NeutralWhite),
        )
    }
}

/**
 * Single-line outlined field shared by all three inputs. keyboardType only picks the soft
 * keyboard, masking is controlled separately by password, and trailing fills the field's trailing
 * icon slot.
 */
@Composable
private fun LoginField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType,
    password: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder, color = TextPlaceholder, fontSize = 15.sp) },
        singleLine = true,
        shape = RoundedCornerShape(MallRadius.md.dp),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        trailingIcon = trailing,
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = BrandPrimary,
            unfocusedBorderColor = BorderLine,
            cursorColor = BrandPrimary,
        ),
    )
}
