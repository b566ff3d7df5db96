/*
 * The address form: 收货人, 手机号, 所在地区 (chosen level by level, 省 → 市 → 区, in a dialog),
 * 详细地址 and the default switch. The first problem found by the check before saving is shown
 * under the form; after a successful save onSave is called once.
 */
package com.lornenor.app.feature.address

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.BrandPrimary
import com.lornenor.app.core.designsystem.theme.MallRadius
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PageBackground
import com.lornenor.app.core.designsystem.theme.PriceRed
import com.lornenor.app.core.designsystem.theme.TextPlaceholder
import com.lornenor.app.core.designsystem.theme.TextPrimary
import com.lornenor.app.core.designsystem.theme.TextSecondary
import com.lornenor.app.core.model.Area

/** 新增（[addressId] 为 null）或编辑收货地址；保存成功后回调 [onSave]。 */
@Composable
fun AddressEditRoute(
    addressId: Long?,
    onBack: () -> Unit,
    onCancel: () -> Unit,
    onSave: () -> Unit,
    viewModel: AddressEditViewModel = hiltViewModel(),
) {
    LaunchedEffect(addressId) { viewModel.load(addressId) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(state.saved) {
        if (state.saved) {
            viewModel.consumeSaved()
            onSave()
        }
    }
    AddressEditScreen(
        uiState = state,
        onBack = onBack,
        onCancel = onCancel,
        onNameChange = viewModel::onNameChange,
        onMobileChange = viewModel::onMobileChange,
        onDetailChange = viewModel::onDetailChange,
        onDefaultChange = viewModel::onDefaultChange,
        onAreaSelected = viewModel::onAreaSelected,
        onSave = viewModel::save,
    )
}

@Composable
fun AddressEditScreen(
    uiState: AddressEditUiState,
    onBack: () -> Unit,
    onCancel: () -> Unit,
    onNameChange: (String) -> Unit,
    onMobileChange: (String) -> Unit,
    onDetailChange: (String) -> Unit,
    onDefaultChange: (Boolean) -> Unit,
    onAreaSelected: (List<Area>) -> Unit,
    onSave: () -> Unit,
) {
    var picking by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(PageBackground)) {
        MallTopBar(title = if (uiState.addressId == null) "新增收货地址" else "编辑收货地址", onBackClick = onBack)
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(14.dp)
                .clip(RoundedCornerShape(MallRadius.md.dp))
                .background(NeutralWhite)
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            OutlinedTextField(
                value = uiState.name,
                onValueChange = onNameChange,
                label = { Text("收货人") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = uiState.mobile,
                onValueChange = onMobileChange,
                label = { Text("手机号") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth(),
            )
            Row(
                Modifier.fillMaxWidth().clickable { picking = true }.padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("所在地区", color = TextPrimary, fontSize = 15.sp)
                Spacer(Modifier.weight(1f))
                Text(
                    uiState.areaName.ifEmpty { "请选择省 / 市 / 区" },
                    color = if (uiState.areaName.isEmpty()) TextPlaceholder else TextSecondary,
                    fontSize = 14.sp,
                )
            }
            OutlinedTextField(
                value = uiState.detailAddress,
                onValueChange = onDetailChange,
                label = { Text("详细地址") },
                modifier = Modifier.fillMaxWidth(),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("设为默认地址", color = TextPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
                Switch(
                    checked = uiState.defaultStatus,
                    onCheckedChange = onDefaultChange,
                    colors = SwitchDefaults.colors(checkedTrackColor = BrandPrimary),
                )
            }
            uiState.error?.let { Text(it, color = PriceRed, fontSize = 13.sp) }
        }
        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = onCancel, modifier = Modifier.weight(1f).height(46.dp)) { Text("取消") }
            Button(
                onClick = onSave,
                enabled = !uiState.saving,
                modifier = Modifier.weight(1f).height(46.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
            ) { Text("保存") }
        }
    }
    if (picking) {
        RegionDialog(
            areas = uiState.areas,
            onDismiss = { picking = false },
            onPicked = { path ->
                picking = false
                onAreaSelected(path)
            },
        )
    }
}

/** 逐级选择省 / 市 / 区；选到没有下级的一项即完成。 */
@Composable
private fun RegionDialog(areas: List<Area>, onDismiss: () -> Unit, onPicked: (List<Area>) -> Unit) {
    var path by remember { mutableStateOf(emptyList<Area>()) }
    val options = path.lastOrNull()?.children ?: areas
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (path.isEmpty()) "选择所在地区" else path.joinToString(" ") { it.name }) },
        text = {
            Column(Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
                if (options.isEmpty()) Text("地区数据加载中…", color = TextSecondary, fontSize = 14.sp)
                options.forEach { area ->
                    Text(
                        area.name,
                        color = TextPrimary,
                        fontSize = 15.sp,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                val next = path + area
                                if (area.children.isEmpty()) onPicked(next) else path = next
                            }
                            .padding(vertical = 10.dp),
                    )
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = { if (path.isEmpty()) onDismiss() else path = path.dropLast(1) }) {
                Text(if (path.isEmpty()) "取消" else "上一级")
            }
        },
    )
}
