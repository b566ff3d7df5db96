/*
 * The form steps of the youxiang flow: verify (identity fields), profile (matching fields),
 * submit (summary and the request) and auth (consent before the result). Each reads and changes
 * the one YcFlowViewModel of the flow; a refused field shows its message under the form.
 */
package com.lornenor.app.feature.youxiang

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.Berry
import com.lornenor.app.core.designsystem.theme.BrandPrimary
import com.lornenor.app.core.designsystem.theme.MallBrushes
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PageBackground
import com.lornenor.app.core.designsystem.theme.TextMuted
import com.lornenor.app.core.designsystem.theme.TextPrimary
import com.lornenor.app.core.designsystem.theme.TextSecondary

/** 身份核验：姓名、身份证号、手机号。已匹配过的用户可直接查看预约。 */
@Composable
fun YcVerifyRoute(vm: YcFlowViewModel, onBack: () -> Unit, onProfile: () -> Unit, onBook: () -> Unit) {
    val state by vm.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { vm.clearError() }
    YcPage(title = "身份核验", onBack = onBack) {
        Text("请填写本人真实信息，仅用于优享项目匹配", color = TextSecondary, fontSize = 13.sp)
        YcField("姓名", state.profile.name) { v -> vm.updateProfile { it.copy(name = v.trim()) } }
        YcField("身份证号", state.profile.idCard) { v -> vm.updateProfile { it.copy(idCard = v.trim().uppercase().take(18)) } }
        YcField("手机号", state.profile.mobile, KeyboardType.Phone) { v ->
            vm.updateProfile { it.copy(mobile = v.filter(Char::isDigit).take(11)) }
        }
        YcError(state.error)
        YcButton("下一步", enabled = true) { vm.confirmIdentity(onProfile) }
        if (state.matchedBefore) {
            TextButton(onClick = onBook, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Text("已完成匹配，查看预约进度", color = BrandPrimary, fontSize = 14.sp)
            }
        }
    }
}

/** 完善资料：所在城市、职业、月收入。深色页头（状态栏图标为浅色）。 */
@Composable
fun YcProfileRoute(vm: YcFlowViewModel, onBack: () -> Unit, onSubmit: () -> Unit) {
    val state by vm.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { vm.clearError() }
    val headerHeight = with(LocalDensity.current) { 160.dp.toPx() }
    Column(Modifier.fillMaxSize().background(PageBackground)) {
        Column(Modifier.fillMaxWidth().background(MallBrushes.header(headerHeight)).statusBarsPadding()) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = NeutralWhite)
            }
            Text("完善资料", Modifier.padding(horizontal = 16.dp), color = NeutralWhite, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
            Text(
                "资料越完整，匹配越精准",
                Modifier.padding(start = 16.dp, top = 4.dp, bottom = 24.dp),
                color = NeutralWhite.copy(alpha = 0.75f),
                fontSize = 13.sp,
            )
        }
        YcForm {
            YcField("所在城市", state.profile.city) { v -> vm.updateProfile { it.copy(city = v.trim()) } }
            YcField("职业", state.profile.occupation) { v -> vm.updateProfile { it.copy(occupation = v.trim()) } }
            YcField("月收入（元）", state.incomeText, KeyboardType.Number, vm::updateIncome)
            YcError(state.error)
            YcButton("下一步", enabled = true) { vm.confirmProfile(onSubmit) }
        }
    }
}

/** 确认提交：核对资料后提交；有匹配去授权，没有匹配去预约审核。 */
@Composable
fun YcSubmitRoute(vm: YcFlowViewModel, onAuth: () -> Unit, onBook: () -> Unit, onBack: () -> Unit) {
    val state by vm.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { vm.clearError() }
    val p = state.profile
    YcPage(title = "确认提交", onBack = onBack) {
        Column(
            Modifier.fillMaxWidth().background(NeutralWhite, RoundedCornerShape(12.dp)).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            YcSummaryRow("姓名", p.name)
            YcSummaryRow("身份证号", p.idCard.take(6) + "********" + p.idCard.takeLast(4))
            YcSummaryRow("手机号", p.mobile.take(3) + "****" + p.mobile.takeLast(4))
            YcSummaryRow("所在城市", p.city)
            YcSummaryRow("职业", p.occupation)
            YcSummaryRow("月收入", "${p.monthlyIncome} 元")
        }
        YcError(state.error)
        YcButton(if (state.busy) "提交中…" else "确认提交", enabled = !state.busy) { vm.submit(onAuth, onBook) }
    }
}

/** 信息授权：勾选同意后授权并查看匹配结果。 */
@Composable
fun YcAuthRoute(vm: YcFlowViewModel, onBack: () -> Unit, onResult: () -> Unit) {
    val state by vm.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { vm.clearError() }
    YcPage(title = "信息授权", onBack = onBack) {
        Text("恭喜，已为您匹配到优享项目", color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Text(
            "查看结果前，需要您授权平台将所填资料提供给匹配到的合作方，用于为您办理相关服务。未经授权，资料不会提供给任何第三方。",
            color = TextSecondary,
            fontSize = 14.sp,
            lineHeight = 22.sp,
        )
        Row(
            Modifier.fillMaxWidth().clickable { vm.setAuthAgreed(!state.authAgreed) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(
                checked = state.authAgreed,
                onCheckedChange = vm::setAuthAgreed,
                colors = CheckboxDefaults.colors(checkedColor = BrandPrimary),
            )
            Text("我已阅读并同意《信息授权书》", color = TextSecondary, fontSize = 13.sp)
        }
        YcError(state.error)
        YcButton(if (state.busy) "授权中…" else "同意授权并查看结果", enabled = !state.busy) { vm.authorize(onResult) }
    }
}

@Composable
private fun YcPage(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize().background(PageBackground)) {
        MallTopBar(title = title, onBackClick = onBack)
        YcForm(content)
    }
}

@Composable
private fun YcForm(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

@Composable
private fun YcField(
    label: String,
    value: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = BrandPrimary,
            focusedLabelColor = BrandPrimary,
            focusedContainerColor = NeutralWhite,
            unfocusedContainerColor = NeutralWhite,
        ),
    )
}

@Composable
private fun YcSummaryRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, color = TextMuted, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(value, color = TextPrimary, fontSize = 14.sp)
    }
}

@Composable
private fun YcError(error: String?) {
    if (error != null) Text(error, color = Berry, fontSize = 13.sp)
}

@Composable
private fun YcButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Spacer(Modifier.height(4.dp))
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().height(46.dp),
        shape = RoundedCornerShape(23.dp),
        colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
    ) {
        Text(text, fontSize = 16.sp)
    }
}
