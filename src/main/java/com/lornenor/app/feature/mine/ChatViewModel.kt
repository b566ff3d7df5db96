/*
 * Loads the chat history once when created and appends what each send returns. All state lives in
 * one ChatUiState flow. loading starts true and becomes false on either load outcome, and a
 * failure fills error instead.
 */
package com.lornenor.app.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.ChatRepository
import com.lornenor.app.core.model.ChatMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class ChatUiState(
    val loading: Boolean = true,
    val messages: List<ChatMessage> = emptyList(),
    val input: String = "",
    val sending: Boolean = false,
    val error: String? = null,
)

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            chatRepository.getMessages()
                .onSuccess { list -> _uiState.update { it.copy(loading = false, messages = list) } }
                .onFailure { e -> _uiState.update { it.copy(loading = false, error = e.message ?: "加载失败") } }
        }
    }

    /**
     * Any edit clears a shown error, so a stale failure message disappears as soon as the user
     * types.
     */
    fun onInputChange(text: String) = _uiState.update { it.copy(input = text, error = null) }

    /** 空白内容不发送；发送成功后清空输入框并追加消息（含客服回复）。 */
    fun send() {
        // Input is trimmed before sending. "  hi  " is sent as "hi", and spaces only count as
        // empty.
        val content = _uiState.value.input.trim()
        // This returns early while a send is in flight.
        if (content.isEmpty() || _uiState.value.sending) return
        // sending is set before the coroutine starts, so a second call right after sees it and
        // returns.
        _uiState.update { it.copy(sending = true, error = null) }
        viewModelScope.launch {
            // Only success clears the input, so after a failure the text stays for a retry. The
            // returned messages are appended after the current list.
            chatRepository.send(content)
                .onSuccess { added -> _uiState.update { it.copy(sending = false, input = "", messages = it.messages + added) } }
                .onFailure { e -> _uiState.update { it.copy(sending = false, error = e.message ?: "发送失败") } }
        }
    }
}
