/*
 * Shows the text of one agreement chosen by ProtocolType. ProtocolRoute observes
 * ProtocolViewModel's state, asks it to load whenever the type changes, and renders one of three
 * states under a top bar titled from the type. Loading is checked before error, and the text is
 * shown only when neither applies. The first fetch and the retry button both go through the same
 * viewModel.load(type) call.
 */
package com.lornenor.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.component.MallStateAction
import com.lornenor.app.core.designsystem.component.MallStateView
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.BrandPrimary
import com.lornenor.app.core.designsystem.theme.InkMuted
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.TextPrimary
import com.lornenor.app.core.model.ProtocolType

/** 用户协议 / 隐私政策正文页。 */
@Composable
fun ProtocolRoute(
    type: ProtocolType,
    onBack: () -> Unit,
    viewModel: ProtocolViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on type: the first composition triggers a load, and switching to another type reloads.
    // Recompositions with the same type do not.
    LaunchedEffect(type) { viewModel.load(type) }
    Column(Modifier.fillMaxSize().background(NeutralWhite)) {
        MallTopBar(title = type.title, onBackClick = onBack)
        Box(Modifier.fillMaxSize()) {
            when {
                // Branch order matters here. load resets to the default state, so a retry after an
                // error shows the spinner instead of the old message.
                state.loading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = BrandPrimary)
                // orEmpty turns the nullable error field into the String that body expects.
                state.error != null -> MallStateView(
                    icon = Icons.Outlined.CloudOff,
                    title = "加载失败",
                    body = state.error.orEmpty(),
                    tint = InkMuted,
                    primaryAction = MallStateAction(text = "重试") { viewModel.load(type) },
                    secondaryAction = MallStateAction(text = "返回", onClick = onBack),
                )
                else -> Text(
                    state.content,
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    color = TextPrimary,
                    fontSize = 14.sp,
                    lineHeight = 22.sp,
                )
            }
        }
    }
}
