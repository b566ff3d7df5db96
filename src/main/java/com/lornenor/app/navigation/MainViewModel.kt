/*
 * Holds the badge count and login flag for the main tab container. loggedIn maps each session
 * emission to a Boolean; it is collected eagerly in viewModelScope and reads false until the
 * session first emits. The badge starts at 0 and changes only when refreshCartCount runs, so
 * callers must invoke it.
 */
package com.lornenor.app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.AuthRepository
import com.lornenor.app.core.data.repository.CartRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** 主 Tab 容器：购物车角标数量与登录状态。 */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val cartRepository: CartRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {
    private val _cartCount = MutableStateFlow(0)
    val cartCount: StateFlow<Int> = _cartCount.asStateFlow()

    private val loggedIn: StateFlow<Boolean> = authRepository.session
        .map { it?.isLoggedIn == true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun isLoggedIn(): StateFlow<Boolean> = loggedIn

    /** 未登录时角标为 0；请求失败时保留上次的数量。 */
    fun refreshCartCount() {
        viewModelScope.launch {
            // first() takes one current session value rather than following later changes.
            if (authRepository.session.first()?.isLoggedIn != true) {
                _cartCount.value = 0
            } else {
                // Only success writes the count, so a failed request leaves the previous badge in
                // place.
                cartRepository.getCartCount().onSuccess { _cartCount.value = it }
            }
        }
    }
}
