/*
 * Loads the balance, the first page of records and the unused coupon count in parallel, then
 * publishes them as one combined state. init starts the first load, and load is called again for
 * retry.
 */
package com.lornenor.app.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.CouponRepository
import com.lornenor.app.core.data.repository.PayRepository
import com.lornenor.app.core.model.WalletRecord
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

data class WalletUiState(
    val loading: Boolean = true,
    val balanceFen: Long = 0,
    val records: List<WalletRecord> = emptyList(),
    val couponCount: Int = 0,
    val error: String? = null,
)

@HiltViewModel
class WalletViewModel @Inject constructor(
    private val payRepository: PayRepository,
    private val couponRepository: CouponRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(WalletUiState())
    val uiState: StateFlow<WalletUiState> = _uiState.asStateFlow()

    init { load() }

    /** 余额与流水失败即整页失败；券数失败只显示 0。 */
    fun load() {
        // Only loading and error change here. The old data stays until it is replaced, but the
        // screen shows the spinner meanwhile.
        _uiState.value = _uiState.value.copy(loading = true, error = null)
        viewModelScope.launch {
            val balance = async { payRepository.getWalletBalance() }
            // All three requests run concurrently in one launch. Records are capped at the first
            // 50.
            val records = async { payRepository.getWalletRecords(pageNo = 1, pageSize = 50) }
            val coupons = async { couponRepository.getUnusedCount() }
            // A balance failure wins over a records failure. The coupon result is not checked
            // here, so its failure never fails the page.
            val failure = balance.await().exceptionOrNull() ?: records.await().exceptionOrNull()
            // The state is replaced, not copied. On success, getOrThrow cannot throw because both
            // failures were ruled out, and getOrDefault turns a failed count into 0.
            _uiState.value = if (failure != null) {
                WalletUiState(loading = false, error = failure.message ?: "加载失败")
            } else {
                WalletUiState(
                    loading = false,
                    balanceFen = balance.await().getOrThrow(),
                    records = records.await().getOrThrow(),
                    couponCount = coupons.await().getOrDefault(0),
                )
            }
        }
    }
}
