/*
 * Coupon list state per tab. selectTab maps the tab index to a coupon status through COUPON_TABS
 * and loads that list, and init opens the first tab. Only the most recent selection's load may
 * write coupons.
 */
package com.lornenor.app.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.CouponRepository
import com.lornenor.app.core.model.Coupon
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 优惠券页签：标题与对应的券状态（1 未使用，2 已使用，3 已过期）。 */
internal val COUPON_TABS = listOf("未使用" to 1, "已使用" to 2, "已过期" to 3)

data class CouponListUiState(
    val selectedTab: Int = 0,
    val loading: Boolean = true,
    val coupons: List<Coupon> = emptyList(),
)

@HiltViewModel
class CouponListViewModel @Inject constructor(
    private val couponRepository: CouponRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(CouponListUiState())
    val uiState: StateFlow<CouponListUiState> = _uiState.asStateFlow()
    // Holds the running load so the next selectTab can cancel it.
    private var loadJob: Job? = null

    init { selectTab(0) }

    /** 切换页签并加载该状态的券；之前未完成的加载被取消，不会覆盖新页签。 */
    fun selectTab(index: Int) {
        loadJob?.cancel()
        // The tab switches and the spinner shows right away, while the old coupons stay in state
        // until the new ones arrive.
        _uiState.update { it.copy(selectedTab = index, loading = true) }
        loadJob = viewModelScope.launch {
            // Example: index 1 loads status 2. An index outside 0..2 throws here. A failed load
            // yields an empty list, shown the same as having no coupons.
            val coupons = couponRepository.getCoupons(COUPON_TABS[index].second).getOrDefault(emptyList())
            _uiState.update { it.copy(loading = false, coupons = coupons) }
        }
    }
}
