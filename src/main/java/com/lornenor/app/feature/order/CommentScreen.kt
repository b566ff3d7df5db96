/*
 * 订单评价：一个订单打一个分（1–5 星）并写一段文字；未评分或文字为空时拒绝提交。
 */
package com.lornenor.app.feature.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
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
import com.lornenor.app.core.designsystem.component.MallLoadingOrFailure
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.berry
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.champagne
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.inkFaint
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.iris
import com.lornenor.app.core.designsystem.theme.pageBackground

/** 「订单评价」页入口；评价成功后 onDone。 */
@Composable
fun CommentRoute(
    orderId: Long,
    onBack: () -> Unit,
    onDone: () -> Unit,
    viewModel: CommentViewModel = hiltViewModel(),
) {
    // The route wires ViewModel state and callbacks into CommentScreen, which draws only from its
    // parameters.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Loads once per orderId, and the retry button calls the same load.
    LaunchedEffect(orderId) { viewModel.load(orderId) }
    // Keyed on done, so it runs once with false and does nothing. It runs again when a successful
    // submit sets done to true, and then it calls onDone.
    LaunchedEffect(state.done) { if (state.done) onDone() }
    // The current message and consumeMessage are handed to MessageToast. The ViewModel keeps a
    // message until consumeMessage sets it back to null.
    MessageToast(state.message, viewModel::consumeMessage)
    CommentScreen(
        uiState = state,
        onBack = onBack,
        onRetry = { viewModel.load(orderId) },
        onScore = viewModel::setScore,
        onContent = viewModel::setContent,
        onSubmit = viewModel::submit,
    )
}

@Composable
fun CommentScreen(
    uiState: CommentUiState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onScore: (Int) -> Unit,
    onContent: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        MallTopBar(title = "订单评价", onBackClick = onBack)
        val order = uiState.order
        when {
            // Any state without an order goes to MallLoadingOrFailure with the loading flag, the
            // error and a fallback text. Once an order has loaded, later load failures leave the
            // form visible, because the order is kept.
            order == null -> MallLoadingOrFailure(uiState.loading, "加载失败", uiState.error, "订单不存在", onRetry)
            else -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 9.dp)) {
                // Shows every item of the order under review through OrderItemRow.
                SectionCard { order.items.forEach { OrderItemRow(it) } }
                SectionCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("评分", color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 8.dp))
                        (1..5).forEach { n ->
                            IconButton(onClick = { onScore(n) }, modifier = Modifier.size(36.dp)) {
                                // A star is filled when its number is at most the score. Score 3
                                // fills stars 1–3 and outlines 4–5, and score 0 outlines all five.
                                // Tapping star n sends n.
                                Icon(
                                    if (n <= uiState.score) Icons.Filled.Star else Icons.Outlined.StarOutline,
                                    contentDescription = "${n}星",
                                    tint = if (n <= uiState.score) champagne else inkFaint,
                                )
                            }
                        }
                    }
                    // Edits pass through onContent, where the ViewModel cuts the text to
                    // MAX_LENGTH before storing it.
                    OutlinedTextField(
                        value = uiState.content,
                        onValueChange = onContent,
                        placeholder = { Text("说说你的使用感受吧", color = inkFaint, fontSize = 13.5.sp) },
                        modifier = Modifier.fillMaxWidth().height(140.dp).padding(top = 10.dp),
                    )
                    // The counter reads the already-cut content, so it never goes above 500/500.
                    Text(
                        "${uiState.content.length}/${CommentViewModel.MAX_LENGTH}",
                        color = inkMuted,
                        fontSize = 11.5.sp,
                        modifier = Modifier.align(Alignment.End).padding(top = 4.dp),
                    )
                }
                // The button stays enabled with no score or empty text, because submit checks
                // those and reports them as a message. It is disabled only while a request is
                // running.
                Button(
                    onClick = onSubmit,
                    enabled = !uiState.submitting,
                    colors = ButtonDefaults.buttonColors(containerColor = iris, disabledContainerColor = borderLine),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
                ) {
                    Text("提交评价", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
