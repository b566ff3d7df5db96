/*
 * Contract for fetching the signed-in member's profile.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.MemberUser

interface MemberRepository {
    /** 当前登录会员的资料。 */
    suspend fun getMemberUser(): Result<MemberUser>
}
