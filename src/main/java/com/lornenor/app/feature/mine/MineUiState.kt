/*
 * Immutable snapshot of the mine screen's data. Every field has a default, so MineUiState() alone
 * builds a complete state with no user, no counts and an empty banner list.
 */
package com.lornenor.app.feature.mine

import com.lornenor.app.core.model.Banner
import com.lornenor.app.core.model.DiyPage
import com.lornenor.app.core.model.MemberUser
import com.lornenor.app.core.model.OrderCount
import com.lornenor.app.core.model.UserSession

data class MineUiState(
    val session: UserSession = UserSession(),
    val memberUser: MemberUser? = null,
    val orderCount: OrderCount? = null,
    val unusedCouponCount: Int = 0,
    val walletBalanceFen: Long = 0,
    val userPage: DiyPage? = null,
    val toolBanners: List<Banner> = emptyList(),
    val showYouxiang: Boolean = false,
    val versionName: String = "",
) {
    /**
     * Computed from session on each read, so it always matches the session a copy() call puts in.
     */
    val isLoggedIn: Boolean get() = session.isLoggedIn
}
