/*
 * Holds the login form's state and runs its two flows, password login and SMS-code login, through
 * AuthRepository. Input handlers filter and store what the user types. sendCode requests a code
 * and starts a 60-second resend countdown, and login validates the form before calling the
 * repository for the current mode. Success only flips loggedIn, which the screen watches in order
 * to leave.
 */
package com.lornenor.app.feature.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.AuthRepository
import com.lornenor.app.core.model.UserSession
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

enum class LoginMode { PASSWORD, SMS }

data class LoginUiState(
    val mode: LoginMode = LoginMode.PASSWORD,
    val mobile: String = "",
    val password: String = "",
    val code: String = "",
    /** 验证码重发倒计时（秒），0 表示可发送。 */
    val countdown: Int = 0,
    val sendingCode: Boolean = false,
    val submitting: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val loggedIn: Boolean = false,
)

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * Held so that a new countdown cancels any running one, instead of two loops writing countdown
     * at once.
     */
    private var countdownJob: Job? = null

    fun switchMode(mode: LoginMode) = _uiState.update { it.copy(mode = mode, error = null, message = null) }

    /**
     * Keeps digits only, at most 11 of them: typing "138-0013-8000 9" stores "13800138000". Every
     * edit clears the error.
     */
    fun onMobileChange(value: String) = _uiState.update { it.copy(mobile = value.filter(Char::isDigit).take(11), error = null) }

    fun onPasswordChange(value: String) = _uiState.update { it.copy(password = value, error = null) }

    /**
     * Same filtering, capped at 6 digits.
     */
    fun onCodeChange(value: String) = _uiState.update { it.copy(code = value.filter(Char::isDigit).take(6), error = null) }

    /**
     * Returns silently while a send is in flight or the countdown is running. An invalid mobile
     * sets error without calling the repository. The number sent is the one read at the start of
     * the call.
     */
    fun sendCode() {
        val state = _uiState.value
        if (state.sendingCode || state.countdown > 0) return
        val mobileError = checkMobile(state.mobile)
        if (mobileError != null) {
            _uiState.update { it.copy(error = mobileError) }
            return
        }
        _uiState.update { it.copy(sendingCode = true, error = null, message = null) }
        viewModelScope.launch {
            authRepository.sendSmsCode(state.mobile)
                .onSuccess {
                    _uiState.update { it.copy(sendingCode = false, message = "验证码已发送") }
                    startCountdown()
                }
                .onFailure { e -> _uiState.update { it.copy(sendingCode = false, error = e.message ?: "验证码发送失败") } }
        }
    }

    fun login() {
        val state = _uiState.value
        if (state.submitting) return
        // The mobile is checked first, and the current mode's password or code is checked only
        // when the mobile is valid, so at most one error is shown.
        val error = checkMobile(state.mobile) ?: when (state.mode) {
            LoginMode.PASSWORD -> if (state.password.isBlank()) "请输入密码" else null
            LoginMode.SMS -> if (state.code.isBlank()) "请输入验证码" else null
        }
        if (error != null) {
            _uiState.update { it.copy(error = error) }
            return
        }
        _uiState.update { it.copy(submitting = true, error = null, message = null) }
        viewModelScope.launch {
            // Uses the mode and inputs captured before launch, so edits made while the request
            // runs do not change what is sent.
            val result: Result<UserSession> = when (state.mode) {
                LoginMode.PASSWORD -> authRepository.login(state.mobile, state.password)
                LoginMode.SMS -> authRepository.smsLogin(state.mobile, state.code)
            }
            result
                .onSuccess { _uiState.update { it.copy(submitting = false, loggedIn = true) } }
                .onFailure { e -> _uiState.update { it.copy(submitting = false, error = e.message ?: "登录失败") } }
        }
    }

    private fun startCountdown() {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // Publishes 60, 59, down to 1, one second apart, then 0, which re-enables sending. The
            // whole countdown takes about 60 seconds.
            for (left in COUNTDOWN_SECONDS downTo 1) {
                _uiState.update { it.copy(countdown = left) }
                delay(1_000)
            }
            _uiState.update { it.copy(countdown = 0) }
        }
    }

    /**
     * A blank value gives the enter-mobile error. Otherwise the value must be 1 followed by
     * exactly ten digits: "13800138000" passes, while "23800138000" or a 10-digit value fails.
     */
    private fun checkMobile(mobile: String): String? = when {
        mobile.isBlank() -> "请输入手机号"
        !MOBILE_REGEX.matches(mobile) -> "请输入正确的手机号"
        else -> null
    }

    private companion object {
        const val COUNTDOWN_SECONDS = 60
        val MOBILE_REGEX = Regex("^1\\d{10}$")
    }
}
