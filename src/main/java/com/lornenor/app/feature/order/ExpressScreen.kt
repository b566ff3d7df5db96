/*
 * 物流轨迹：快递公司与运单号，下面是时间线（新的在前）。
 */
package com.lornenor.app.feature.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.component.MallStateAction
import com.lornenor.app.core.designsystem.component.MallStateView
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.inkFaint
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.iris
import com.lornenor.app.core.designsystem.theme.pageBackground
import com.lornenor.app.core.model.OrderExpress

/** 「物流轨迹」页入口。 */
@Composable
fun ExpressRoute(
    orderId: Long,
    onBack: () -> Unit,
    viewModel: ExpressViewModel = hiltViewModel(),
) {
    // Loads on first composition and again when orderId changes. Retry calls the same load.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(orderId) { viewModel.load(orderId) }
    ExpressScreen(uiState = state, onBack = onBack, onRetry = { viewModel.load(orderId) })
}

@Composable
fun ExpressScreen(uiState: ExpressUiState, onBack: () -> Unit, onRetry: () -> Unit) {
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        MallTopBar(title = "物流轨迹", onBackClick = onBack)
        val express = uiState.express
        when {
            // The spinner takes priority over data, so a reload hides a trace already on screen
            // until the request ends.
            uiState.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = iris)
            }
            // Reached once loading ends with no express data. The body shows the error message, or
            // nothing if there is none.
            express == null -> MallStateView(
                icon = Icons.Outlined.LocalShipping,
                title = "暂无物流信息",
                body = uiState.error ?: "",
                tint = inkFaint,
                primaryAction = MallStateAction("重新加载", onRetry),
            )
            else -> ExpressContent(express)
        }
    }
}

/**
 * Draws two cards: the carrier name with its waybill number, then one row per trace entry in list
 * order.
 */
@Composable
private fun ExpressContent(express: OrderExpress) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 9.dp)) {
        SectionCard {
            Text(express.expressName, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text("运单号：${express.expressNo}", color = inkMuted, fontSize = 12.5.sp, modifier = Modifier.padding(top = 4.dp))
        }
        SectionCard {
            // Only index 0 is highlighted, with an iris dot and ink text. Every later entry uses
            // borderLine and inkMuted. An empty traces list leaves the second card with no rows.
            express.traces.forEachIndexed { index, trace ->
                Row(Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
                    // A 9 dp dot placed 5 dp below the row top. The row aligns to Top, so
                    // multi-line trace text grows downward beside it.
                    Box(
                        Modifier.padding(top = 5.dp).size(9.dp)
                            .background(if (index == 0) iris else borderLine, CircleShape),
                    )
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text(trace.content, color = if (index == 0) ink else inkMuted, fontSize = 13.5.sp)
                        // trace.time is formatted by formatTime and shown in a faint colour under
                        // the content.
                        Text(formatTime(trace.time), color = inkFaint, fontSize = 11.5.sp, modifier = Modifier.padding(top = 2.dp))
                    }
                }
            }
        }
    }
}
