/*
 * Exposes two locally stored flags as flows, plus one call that sets the second flag.
 */
package com.lornenor.app.core.data.repository

import kotlinx.coroutines.flow.Flow

/** 会员卡：本机的开通状态与首页提示是否已弹过。 */
interface MemberCardRepository {
    val activated: Flow<Boolean>

    val promptShown: Flow<Boolean>

    suspend fun markPromptShown()
}
