/*
 * One view model for the whole youxiang graph (scoped to its "youxiang" entry by ycFlowViewModel):
 * the fields typed on verify and profile, the submit and auth requests, and the matched items on
 * result. Each step refuses empty or malformed fields before moving on or sending anything.
 */
package com.lornenor.app.feature.youxiang

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.DiversionRepository
import com.lornenor.app.core.datastore.MallPreferencesDataSource
import com.lornenor.app.core.model.YouxiangItem
import com.lornenor.app.core.model.YouxiangProfile
import com.lornenor.app.core.network.model.statusCodeOrNull
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * incomeText keeps the typed digits apart from profile.monthlyIncome, so a cleared field stays
 * empty instead of showing 0. busy guards submit and authorize, error is the message shared by the
 * verify, profile and auth steps, and the items fields belong to the result page.
 */
data class YcFlowUiState(
    val profile: YouxiangProfile = YouxiangProfile(),
    val incomeText: String = "",
    /** 本机已有过匹配（youxiang_matched），核验页给出查看预约的入口。 */
    val matchedBefore: Boolean = false,
    val busy: Boolean = false,
    val error: String? = null,
    val authAgreed: Boolean = false,
    val itemsLoading: Boolean = false,
    val items: List<YouxiangItem> = emptyList(),
    val itemsError: String? = null,
)

@HiltViewModel
class YcFlowViewModel @Inject constructor(
    private val repository: DiversionRepository,
    private val preferences: MallPreferencesDataSource,
) : ViewModel() {
    private val _uiState = MutableStateFlow(YcFlowUiState())
    val uiState: StateFlow<YcFlowUiState> = _uiState.asStateFlow()

    /**
     * Follows the stored flag for the ViewModel's lifetime, so matchedBefore also turns true after
     * submit marks a match.
     */
    init {
        viewModelScope.launch {
            preferences.youxiangMatched.collect { matched -> _uiState.update { it.copy(matchedBefore = matched) } }
        }
    }

    /**
     * The caller passes a transform of the current profile, and any edit clears the error.
     */
    fun updateProfile(change: (YouxiangProfile) -> YouxiangProfile) =
        _uiState.update { it.copy(profile = change(it.profile), error = null) }

    /**
     * Keeps at most 7 digits. Example: "12,000" becomes "12000" and an income of 12000, while an
     * empty field gives an income of 0.
     */
    fun updateIncome(text: String) {
        val digits = text.filter(Char::isDigit).take(7)
        _uiState.update {
            it.copy(incomeText = digits, profile = it.profile.copy(monthlyIncome = digits.toIntOrNull() ?: 0), error = null)
        }
    }

    fun clearError() = _uiState.update { it.copy(error = null) }

    /** 核验页「下一步」。 */
    fun confirmIdentity(onNext: () -> Unit) = proceedIf(_uiState.value.profile.identityError(), onNext)

    /** 资料页「下一步」。 */
    fun confirmProfile(onNext: () -> Unit) = proceedIf(_uiState.value.profile.detailError(), onNext)

    /**
     * Shows the step's validation error, or clears it, and moves on only when there is none.
     */
    private fun proceedIf(error: String?, onNext: () -> Unit) {
        _uiState.update { it.copy(error = error) }
        if (error == null) onNext()
    }

    /** 提交资料：有匹配时记下 youxiang_matched 并去授权，否则去预约审核。 */
    fun submit(onMatched: () -> Unit, onBook: () -> Unit) {
        val state = _uiState.value
        if (state.busy) return
        // Both steps are checked again before sending, identity errors first; the profile sent is
        // the snapshot read here.
        val invalid = state.profile.identityError() ?: state.profile.detailError()
        if (invalid != null) {
            _uiState.update { it.copy(error = invalid) }
            return
        }
        _uiState.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            repository.submitYouxiangProfile(state.profile)
                .onSuccess { count ->
                    if (count > 0) preferences.markYouxiangMatched()
                    _uiState.update { it.copy(busy = false) }
                    if (count > 0) onMatched() else onBook()
                }
                .onFailure { e -> _uiState.update { it.copy(busy = false, error = messageOf(e, "提交失败")) } }
        }
    }

    fun setAuthAgreed(agreed: Boolean) = _uiState.update { it.copy(authAgreed = agreed, error = null) }

    fun authorize(onResult: () -> Unit) {
        val state = _uiState.value
        if (state.busy) return
        // Authorization is refused until the agreement box is ticked.
        if (!state.authAgreed) {
            _uiState.update { it.copy(error = "请先阅读并同意《信息授权书》") }
            return
        }
        _uiState.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            repository.authorizeYouxiang()
                .onSuccess {
                    _uiState.update { it.copy(busy = false) }
                    onResult()
                }
                .onFailure { e -> _uiState.update { it.copy(busy = false, error = messageOf(e, "授权失败")) } }
        }
    }

    /**
     * Uses its own loading and error fields, kept apart from busy and error.
     */
    fun loadResult() {
        _uiState.update { it.copy(itemsLoading = true, itemsError = null) }
        viewModelScope.launch {
            repository.getYouxiangItems()
                .onSuccess { items -> _uiState.update { it.copy(itemsLoading = false, items = items) } }
                .onFailure { e -> _uiState.update { it.copy(itemsLoading = false, itemsError = messageOf(e, "加载失败")) } }
        }
    }

    /**
     * A 401 always maps to a login prompt; otherwise the exception's message is used, or the
     * fallback when it has none.
     */
    private fun messageOf(e: Throwable, fallback: String): String =
        if (e.statusCodeOrNull() == 401) "请先登录" else e.message ?: fallback
}
