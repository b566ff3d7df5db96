/*
 * The address list, used both to manage addresses and (pickMode) to choose one for an order. It
 * reloads whenever it comes back to the foreground, so an address saved in the editor shows at
 * once. In pick mode a tap on a card hands its id back; otherwise a tap opens the editor.
 */
package com.lornenor.app.feature.address

import android.widget.Toast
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.component.MallStateAction
import com.lornenor.app.core.designsystem.component.MallStateView
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.BrandPrimary
import com.lornenor.app.core.designsystem.theme.IrisSoft
import com.lornenor.app.core.designsystem.theme.MallRadius
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PageBackground
import com.lornenor.app.core.designsystem.theme.PriceRed
import com.lornenor.app.core.designsystem.theme.TextMuted
import com.lornenor.app.core.designsystem.theme.TextPrimary
import com.lornenor.app.core.designsystem.theme.TextSecondary
import com.lornenor.app.core.model.Address

/** 收货地址列表：[pickMode] 时点选地址回传 id，否则点选进入编辑；[onAddressEdit] 传 null 为新增。 */
@Composable
fun AddressListRoute(
    pickMode: Boolean,
    onBack: () -> Unit,
    onAddressEdit: (Long?) -> Unit,
    onAddressSelect: (Long) -> Unit,
    viewModel: AddressListViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // 每次回到列表（含从编辑页返回）重新拉取
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load() }
    val context = LocalContext.current
    LaunchedEffect(state.message) {
        state.message?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeMessage()
        }
    }
    AddressListScreen(
        uiState = state,
        pickMode = pickMode,
        onBack = onBack,
        onRetry = viewModel::load,
        onAdd = { onAddressEdit(null) },
        onEdit = { onAddressEdit(it) },
        onClick = { id -> if (pickMode) onAddressSelect(id) else onAddressEdit(id) },
        onDelete = viewModel::delete,
    )
}

@Composable
fun AddressListScreen(
    uiState: AddressListUiState,
    pickMode: Boolean,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (Long) -> Unit,
    onClick: (Long) -> Unit,
    onDelete: (Long) -> Unit,
) {
    var pendingDelete by remember { mutableStateOf<Address?>(null) }
    Column(Modifier.fillMaxSize().background(PageBackground)) {
        MallTopBar(title = if (pickMode) "选择收货地址" else "收货地址管理", onBackClick = onBack)
        Box(Modifier.weight(1f)) {
            when {
                uiState.isLoading && uiState.addresses.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = BrandPrimary)
                }
                uiState.error != null && uiState.addresses.isEmpty() -> MallStateView(
                    icon = Icons.Outlined.ErrorOutline,
                    title = "加载失败",
                    body = uiState.error,
                    tint = TextMuted,
                    primaryAction = MallStateAction("重试", onRetry),
                )
                uiState.addresses.isEmpty() -> MallStateView(
                    icon = Icons.Outlined.Place,
                    title = "还没有收货地址",
                    body = "添加收货地址，下单更方便",
                    tint = TextMuted,
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    items(uiState.addresses, key = { it.id }) { address ->
                        AddressCard(
                            address = address,
                            onClick = { onClick(address.id) },
                            onEdit = { onEdit(address.id) },
                            onDelete = { pendingDelete = address },
                        )
                    }
                }
            }
        }
        Button(
            onClick = onAdd,
            modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp).height(46.dp),
            shape = RoundedCornerShape(MallRadius.pill.dp),
            colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
        ) { Text("新增收货地址", fontSize = 15.sp) }
    }
    pendingDelete?.let { address ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text("删除地址") },
            text = { Text("确定删除该收货地址吗？") },
            confirmButton = {
                TextButton(onClick = { pendingDelete = null; onDelete(address.id) }) { Text("确定删除", color = PriceRed) }
            },
            dismissButton = { TextButton(onClick = { pendingDelete = null }) { Text("取消") } },
        )
    }
}

@Composable
private fun AddressCard(address: Address, onClick: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(MallRadius.md.dp))
            .background(NeutralWhite)
            .clickable(onClick = onClick)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(address.name, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(10.dp))
            Text(address.mobile, color = TextSecondary, fontSize = 14.sp)
            if (address.defaultStatus) {
                Spacer(Modifier.width(8.dp))
                Text(
                    "默认",
                    color = BrandPrimary,
                    fontSize = 11.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(MallRadius.xs.dp))
                        .background(IrisSoft)
                        .padding(horizontal = 6.dp, vertical = 1.dp),
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text("${address.areaName} ${address.detailAddress}", color = TextSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            Text("编辑", color = TextSecondary, fontSize = 13.sp, modifier = Modifier.clickable(onClick = onEdit).padding(6.dp))
            Spacer(Modifier.width(12.dp))
            Text("删除", color = TextSecondary, fontSize = 13.sp, modifier = Modifier.clickable(onClick = onDelete).padding(6.dp))
        }
    }
}
