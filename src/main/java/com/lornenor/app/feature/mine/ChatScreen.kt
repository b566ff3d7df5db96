/*
 * Customer chat screen. ChatRoute renders ChatViewModel state: a spinner while loading, a greeting
 * when there are no messages, and otherwise a lazy list of bubbles. Below the list sit an error
 * line and an input row. Edits go to onInputChange and the button goes to send. The list jumps to
 * the newest message whenever the message count changes.
 */
package com.lornenor.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.BrandPrimary
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PageBackground
import com.lornenor.app.core.designsystem.theme.PriceRed
import com.lornenor.app.core.designsystem.theme.TextMuted
import com.lornenor.app.core.designsystem.theme.TextPrimary
import com.lornenor.app.core.model.ChatMessage

/** 「专属买手客服」：会话消息列表与输入框。 */
@Composable
fun ChatRoute(
    onBack: () -> Unit,
    viewModel: ChatViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // Keyed on the count, so this fires after the first load and after each appended batch. The
    // isNotEmpty guard avoids scrolling to index -1.
    LaunchedEffect(state.messages.size) { if (state.messages.isNotEmpty()) listState.scrollToItem(state.messages.size - 1) }
    // imePadding lifts the whole column so the input row stays above the soft keyboard.
    Column(Modifier.fillMaxSize().background(PageBackground).imePadding()) {
        MallTopBar(title = "专属买手客服", onBackClick = onBack)
        // weight(1f) gives the message area all leftover height, which pins the error line and
        // input row to the bottom.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // loading is checked first, so the greeting appears only after the load finished with
            // no messages.
            when {
                state.loading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = BrandPrimary)
                state.messages.isEmpty() -> Text(
                    "您好，有什么可以帮您？服务时间 09:00–21:00",
                    color = TextMuted,
                    fontSize = 13.sp,
                    modifier = Modifier.align(Alignment.Center),
                )
                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying by id keeps each bubble's identity as messages are appended.
                    // LazyColumn throws on duplicate keys, so ids must be unique.
                    items(state.messages, key = { it.id }) { MessageBubble(it) }
                }
            }
        }
        // The error line sits above the input and disappears when the user types, because
        // onInputChange clears error.
        state.error?.let { Text(it, color = PriceRed, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 14.dp)) }
        Row(
            Modifier.fillMaxWidth().background(NeutralWhite).padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = state.input,
                onValueChange = viewModel::onInputChange,
                placeholder = { Text("请输入您的问题") },
                maxLines = 3,
                modifier = Modifier.weight(1f),
            )
            // Disabled for blank input or while a send is in flight. send repeats both checks, so
            // neither a fast double tap nor a stale button can send twice.
            Button(
                onClick = viewModel::send,
                enabled = state.input.isNotBlank() && !state.sending,
                modifier = Modifier.padding(start = 8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
            ) { Text("发送") }
        }
    }
}

/**
 * fromUser picks the side, text color and bubble color. widthIn caps the bubble at 280dp so long
 * text wraps instead of spanning the row.
 */
@Composable
private fun MessageBubble(message: ChatMessage) {
    // 用户消息靠右、品牌色底；客服消息靠左、白底。
    Box(Modifier.fillMaxWidth(), contentAlignment = if (message.fromUser) Alignment.CenterEnd else Alignment.CenterStart) {
        Text(
            text = message.content,
            color = if (message.fromUser) NeutralWhite else TextPrimary,
            fontSize = 14.sp,
            modifier = Modifier
                .widthIn(max = 280.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (message.fromUser) BrandPrimary else NeutralWhite)
                .padding(horizontal = 12.dp, vertical = 9.dp),
        )
    }
}
