/*
 * Activates the member card and loads its coupons and benefit banners into one state flow. Loading
 * is driven by the session: every change of the logged-in flag runs load. load always fetches the
 * benefits, stops there for guests and otherwise claims the card through CouponRepository. A
 * successful claim is also recorded with AuthRepository.markMemberCardActivated.
 */
package com.lornenor.app.feature.member

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.AuthRepository
import com.lornenor.app.core.data.repository.BannerPosition
import com.lornenor.app.core.data.repository.BannerRepository
import com.lornenor.app.core.data.repository.CouponRepository
import com.lornenor.app.core.model.Banner
import com.lornenor.app.core.model.Coupon
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * loading starts as true, so the screen shows its in-progress status before the first load
 * finishes.
 */
data class MemberCardUiState(
    val loading: Boolean = true,
    val loggedIn: Boolean = false,
    val activated: Boolean = false,
    val coupons: List<Coupon> = emptyList(),
    val benefits: List<Banner> = emptyList(),
    val error: String? = null,
)

/** 会员卡页：打开即开通并领取卡内礼券（服务端保证每人只领一次），本机记下已开通。 */
@HiltViewModel
class MemberCardViewModel @Inject constructor(
    private val couponRepository: CouponRepository,
    private val bannerRepository: BannerRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(MemberCardUiState())
    val uiState: StateFlow<MemberCardUiState> = _uiState.asStateFlow()

    init {
        // Loads again when the member logs in or out, e.g. back from the login the card asked for.
        viewModelScope.launch {
            // distinctUntilChanged skips session updates that keep the same logged-in flag, so
            // they cause no reload. The first value collected also calls load, and nothing else in
            // this class starts one.
            authRepository.session.map { it?.isLoggedIn == true }.distinctUntilChanged().collect { load() }
        }
    }

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }
            // A failed banner request just leaves the benefits empty; it never sets error.
            val benefits = bannerRepository.getBanners(BannerPosition.MEMBER_CARD).getOrDefault(emptyList())
            // The current session is read once here rather than passed in from the collector, so a
            // retry from the screen goes through the same check.
            val loggedIn = authRepository.session.first()?.isLoggedIn == true
            if (!loggedIn) {
                _uiState.update { it.copy(loading = false, loggedIn = false, benefits = benefits) }
                return@launch
            }
            couponRepository.claimMemberCard()
                .onSuccess { coupons ->
                    authRepository.markMemberCardActivated()
                    // Success replaces the whole state, which also clears error. On failure, the
                    // copy keeps any earlier coupons and activation.
                    _uiState.update { MemberCardUiState(loading = false, loggedIn = true, activated = true, coupons = coupons, benefits = benefits) }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(loading = false, loggedIn = true, benefits = benefits, error = e.message ?: "开通失败") }
                }
        }
    }
}
