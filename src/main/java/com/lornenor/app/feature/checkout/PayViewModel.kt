/*
 * Runs the cashier. load fetches the wallet balance and the pay order; submit sends the chosen
 * channel to PayRepository and turns the answer into a PayOutcome that the page consumes once.
 * Paid and Failed end the flow. ThirdParty hands order info to the page's SDK call, which reports
 * back through onThirdPartyAnswered, where the backend pay order decides paid or failed.
 * submitting stays true from submit until the page consumes a final outcome.
 */
package com.lornenor.app.feature.checkout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.PayRepository
import com.lornenor.app.core.model.PayChannel
import com.lornenor.app.core.model.PayOrder
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 一次支付的去向：已付、未付（原因），或交给第三方 SDK 的参数。 */
sealed interface PayOutcome {
    data object Paid : PayOutcome
    data class Failed(val reason: String) : PayOutcome
    /**
     * orderInfo is the backend's displayContent, passed unchanged to the SDK; it is an empty
     * string when the backend sent none.
     */
    data class ThirdParty(val channel: PayChannel, val orderInfo: String) : PayOutcome
}

data class PayUiState(
    val loading: Boolean = true,
    val payOrder: PayOrder? = null,
    /** 钱包余额（分），未取到为 null。 */
    val balance: Long? = null,
    val channel: PayChannel = PayChannel.WALLET,
    val error: String? = null,
    val submitting: Boolean = false,
    val message: String? = null,
    val outcome: PayOutcome? = null,
)

@HiltViewModel
class PayViewModel @Inject constructor(
    private val payRepository: PayRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(PayUiState())
    val uiState: StateFlow<PayUiState> = _uiState.asStateFlow()

    fun load(payOrderId: Long) {
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // A balance failure becomes null, so it never blocks showing the pay order. The two
            // requests run one after the other.
            val balance = payRepository.getWalletBalance().getOrNull()
            payRepository.getPayOrder(payOrderId)
                .onSuccess { order ->
                    _uiState.update {
                        // An order that is already paid yields Paid immediately, so the page moves
                        // to the result screen without paying again.
                        it.copy(loading = false, payOrder = order, balance = balance, outcome = if (order.isPaid) PayOutcome.Paid else null)
                    }
                }
                .onFailure { e -> _uiState.update { it.copy(loading = false, error = e.message ?: "加载失败") } }
        }
    }

    fun selectChannel(channel: PayChannel) = _uiState.update { it.copy(channel = channel) }

    fun submit() {
        val state = _uiState.value
        val order = state.payOrder ?: return
        if (state.submitting) return
        _uiState.update { it.copy(submitting = true) }
        viewModelScope.launch {
            payRepository.submitPayOrder(order.id, state.channel)
                .onSuccess { r ->
                    val outcome = when {
                        r.paid -> PayOutcome.Paid
                        // state is the snapshot taken when submit was called, so changing the
                        // channel during the request has no effect on this hand-off.
                        state.channel != PayChannel.WALLET -> PayOutcome.ThirdParty(state.channel, r.displayContent.orEmpty())
                        else -> PayOutcome.Failed("支付未完成")
                    }
                    // submitting is deliberately left true here; consumeOutcome is what resets it.
                    _uiState.update { it.copy(outcome = outcome) }
                }
                .onFailure { e -> _uiState.update { it.copy(submitting = false, message = e.message ?: "支付失败") } }
        }
    }

    /** 第三方 SDK 答复后以后端支付单为准；[sdkFail] 为 SDK 给出的未付原因。 */
    fun onThirdPartyAnswered(sdkFail: String?) {
        val order = _uiState.value.payOrder ?: return
        viewModelScope.launch {
            // A failed fetch counts as unpaid, so the result then shows the SDK reason, or the
            // default reason when sdkFail is null.
            val paid = payRepository.getPayOrder(order.id).getOrNull()?.isPaid == true
            _uiState.update { it.copy(outcome = if (paid) PayOutcome.Paid else PayOutcome.Failed(sdkFail ?: "支付未完成")) }
        }
    }

    /** 页面已去结果页（或已开始第三方支付）。 */
    fun consumeOutcome() = _uiState.update { it.copy(outcome = null, submitting = it.outcome is PayOutcome.ThirdParty) }

    fun consumeMessage() = _uiState.update { it.copy(message = null) }
}
