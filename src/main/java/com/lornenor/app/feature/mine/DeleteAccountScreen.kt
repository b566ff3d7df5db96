package com.lornenor.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PageBackground
import com.lornenor.app.core.designsystem.theme.PriceRed
import com.lornenor.app.core.designsystem.theme.TextPrimary
import com.lornenor.app.core.designsystem.theme.TextSecondary

/** 「注销账号」：说明后果，二次确认后注销，成功回调 onDeleted。 */
@Composable
fun DeleteAccountRoute(
    onBack: () -> Unit,
    onDeleted: () -> Unit,
    viewModel: DeleteAccountViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    var confirming by remember { mutableStateOf(false) }
    LaunchedEffect(state.deleted) { if (state.deleted) onDeleted() }
    Column(Modifier.fillMaxSize().background(PageBackground)) {
        MallTopBar(title = "注销账号", onBackClick = onBack)
        Column(Modifier.padding(20.dp)) {
            Text("注销后将无法恢复", color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            Text(
                "注销账号将清除您的账号资料、订单记录、优惠券与钱包余额等全部数据，且无法找回。请确认已处理完未完成的订单。",
                color = TextSecondary,
                fontSize = 14.sp,
                lineHeight = 22.sp,
            )
            state.error?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, color = PriceRed, fontSize = 13.sp)
            }
            Spacer(Modifier.height(28.dp))
            Button(
                onClick = { confirming = true },
                enabled = !state.deleting,
                modifier = Modifier.fillMaxWidth().height(46.dp),
                shape = RoundedCornerShape(999.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PriceRed, contentColor = NeutralWhite),
            ) {
                Text(if (state.deleting) "注销中…" else "申请注销", fontSize = 15.sp)
            }
        }
    }
    if (confirming) {
        AlertDialog(
            onDismissRequest = { confirming = false },
            title = { Text("确认注销账号？") },
            text = { Text("注销后账号数据将被清除且无法恢复。") },
            confirmButton = {
                TextButton(onClick = {
                    confirming = false
                    viewModel.deleteAccount()
                }) { Text("确认注销", color = PriceRed) }
            },
            dismissButton = { TextButton(onClick = { confirming = false }) { Text("取消") } },
        )
    }
}
