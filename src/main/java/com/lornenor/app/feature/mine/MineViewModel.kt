/*
 * Backs the mine and settings pages. It follows the stored session, wipes per-user data when the
 * user or login state changes, and reloads. refresh starts one parent job whose children load each
 * item in parallel, so the next refresh cancels every pending load of the previous one.
 */
package com.lornenor.app.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.AuthRepository
import com.lornenor.app.core.data.repository.BannerPosition
import com.lornenor.app.core.data.repository.BannerRepository
import com.lornenor.app.core.data.repository.CouponRepository
import com.lornenor.app.core.data.repository.DiversionRepository
import com.lornenor.app.core.data.repository.DiyRepository
import com.lornenor.app.core.data.repository.MemberRepository
import com.lornenor.app.core.data.repository.OrderRepository
import com.lornenor.app.core.data.repository.PayRepository
import com.lornenor.app.core.model.UserSession
import com.lornenor.app.core.network.AppInfoProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 「我的」页与设置页的数据：会话随本地存储实时更新（设置页不调用 refresh 也能显示），
 * 会话换人或登出时清掉上一用户的数据并重新加载；refresh 重新拉取各项数据，未登录时只拉公共部分。
 */
@HiltViewModel
class MineViewModel @Inject constructor(
    private val memberRepository: MemberRepository,
    private val authRepository: AuthRepository,
    private val orderRepository: OrderRepository,
    private val couponRepository: CouponRepository,
    private val diyRepository: DiyRepository,
    private val payRepository: PayRepository,
    private val bannerRepository: BannerRepository,
    private val diversionRepository: DiversionRepository,
    appInfoProvider: AppInfoProvider,
) : ViewModel() {
    private val _uiState = MutableStateFlow(MineUiState(versionName = appInfoProvider.versionName))
    val uiState: StateFlow<MineUiState> = _uiState.asStateFlow()
    /**
     * Parent of the current refresh's child loads, so refresh can cancel them together.
     */
    private var refreshJob: Job? = null

    init {
        viewModelScope.launch {
            authRepository.session.collect { stored ->
                val session = stored ?: UserSession()
                val old = _uiState.value.session
                // A new session for the same user and login state only replaces the session field,
                // with no reload.
                val switched = old.userId != session.userId || old.isLoggedIn != session.isLoggedIn
                _uiState.update {
                    // On a switch, state is rebuilt from defaults and keeps only the public items.
                    // The previous user's member info, counts and balance are dropped.
                    if (switched) MineUiState(
                        session = session,
                        userPage = it.userPage,
                        toolBanners = it.toolBanners,
                        showYouxiang = it.showYouxiang,
                        versionName = it.versionName,
                    ) else it.copy(session = session)
                }
                // refresh runs after the update, so its login check sees the new session.
                if (switched) refresh()
            }
        }
    }

    fun refresh() {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // 单项失败只保留该项原值，不影响其它项。
            launch { diyRepository.getUserPage().onSuccess { page -> _uiState.update { it.copy(userPage = page) } } }
            launch { bannerRepository.getBanners(BannerPosition.MINE_TOOLS).onSuccess { list -> _uiState.update { it.copy(toolBanners = list) } } }
            launch { diversionRepository.showYouxiang().onSuccess { show -> _uiState.update { it.copy(showYouxiang = show) } } }
            // The three public loads start before this check, so a logged-out refresh runs only
            // those.
            if (!_uiState.value.isLoggedIn) return@launch
            launch { memberRepository.getMemberUser().onSuccess { user -> _uiState.update { it.copy(memberUser = user) } } }
            launch { orderRepository.getOrderCount().onSuccess { count -> _uiState.update { it.copy(orderCount = count) } } }
            launch { couponRepository.getUnusedCount().onSuccess { n -> _uiState.update { it.copy(unusedCouponCount = n) } } }
            launch { payRepository.getWalletBalance().onSuccess { fen -> _uiState.update { it.copy(walletBalanceFen = fen) } } }
        }
    }

    /** 会话清除后 session 流发出未登录状态，页面数据随之清空。 */
    fun logout() {
        // State is not touched here. The session collector sees the logged-out session and clears
        // the page.
        viewModelScope.launch { authRepository.logout() }
    }
}
