/*
 * Holds the review draft for one order. load fetches the order, setScore and setContent edit the
 * draft, and submit checks a snapshot of the draft and sends it through
 * OrderRepository.commentOrder. Success sets done, which the route turns into onDone. Each
 * user-facing outcome sits in message until consumeMessage clears it.
 */
package com.lornenor.app.feature.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.OrderRepository
import com.lornenor.app.core.model.Order
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class CommentUiState(
    val loading: Boolean = true,
    val order: Order? = null,
    val error: String? = null,
    /** 1–5 星；0 为未评分。 */
    val score: Int = 0,
    val content: String = "",
    val submitting: Boolean = false,
    val message: String? = null,
    val done: Boolean = false,
)

@HiltViewModel
class CommentViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(CommentUiState())
    val uiState: StateFlow<CommentUiState> = _uiState.asStateFlow()

    fun load(orderId: Long) {
        // Uses copy, so score and content survive a reload, and an order loaded earlier stays if
        // the reload fails.
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            orderRepository.getOrder(orderId)
                .onSuccess { order -> _uiState.update { it.copy(loading = false, order = order) } }
                .onFailure { e -> _uiState.update { it.copy(loading = false, error = e.message ?: "加载失败") } }
        }
    }

    fun setScore(score: Int) {
        // The score is clamped to 1..5, so once set it never returns to 0. For example, 7 becomes
        // 5.
        _uiState.update { it.copy(score = score.coerceIn(1, 5)) }
    }

    fun setContent(content: String) {
        // Longer input is cut, not rejected. Pasting 520 characters keeps the first 500.
        _uiState.update { it.copy(content = content.take(MAX_LENGTH)) }
    }

    fun submit() {
        val state = _uiState.value
        val order = state.order ?: return
        // Blocks a second submit while one is running, even if the call bypasses the disabled
        // button.
        if (state.submitting) return
        val refusal = when {
            state.score == 0 -> "请选择评分"
            state.content.isBlank() -> "请填写评价内容"
            else -> null
        }
        if (refusal != null) {
            _uiState.update { it.copy(message = refusal) }
            return
        }
        _uiState.update { it.copy(submitting = true) }
        viewModelScope.launch {
            // Sends the snapshot taken at entry, with the content trimmed.
            orderRepository.commentOrder(order.id, state.score, state.content.trim())
                .onSuccess { _uiState.update { it.copy(submitting = false, message = "评价成功", done = true) } }
                .onFailure { e -> _uiState.update { it.copy(submitting = false, message = e.message ?: "评价失败") } }
        }
    }

    fun consumeMessage() {
        _uiState.update { it.copy(message = null) }
    }

    companion object {
        const val MAX_LENGTH = 500
    }
}
