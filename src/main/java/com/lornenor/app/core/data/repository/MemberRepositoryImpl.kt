/*
 * Fetches the member profile through MemberUserApi on the IO dispatcher and copies it into a
 * MemberUser.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.MemberUser
import com.lornenor.app.core.network.api.MemberUserApi
import com.lornenor.app.core.network.model.ApiException
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class MemberRepositoryImpl @Inject constructor(
    private val memberUserApi: MemberUserApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : MemberRepository {
    override suspend fun getMemberUser(): Result<MemberUser> = withContext(ioDispatcher) {
        runCatching {
            // An empty payload fails the call with an ApiException instead of producing a blank
            // user.
            val dto = memberUserApi.getMemberUser().dataOrThrow() ?: throw ApiException(message = "会员信息为空")
            // Only id, nickname, avatar and mobile are carried over from the DTO.
            MemberUser(id = dto.id, nickname = dto.nickname, avatar = dto.avatar, mobile = dto.mobile)
        }
    }
}
