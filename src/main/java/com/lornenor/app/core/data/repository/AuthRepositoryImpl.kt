/*
 * Implements sign-in and sign-out against the member APIs: password login, SMS code sending and
 * SMS login, logout and account deletion, each run on the IO dispatcher. Both login paths unwrap
 * the response and hand it to persist, which builds a UserSession from the response and the given
 * mobile and saves it to preferences; the session flow simply re-exposes what preferences stores.
 * Session flush hooks run before any session change: always on logout and deletion, and on login
 * only when a different signed-in user is being replaced. A failing hook is logged and never stops
 * the flow.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.data.session.SessionFlushHook
import com.lornenor.app.core.datastore.MallPreferencesDataSource
import com.lornenor.app.core.model.UserSession
import com.lornenor.app.core.network.api.MemberAuthApi
import com.lornenor.app.core.network.api.MemberUserApi
import com.lornenor.app.core.network.model.ApiException
import com.lornenor.app.core.network.model.LoginDto
import com.lornenor.app.core.network.model.LoginRequest
import com.lornenor.app.core.network.model.SmsLoginRequest
import com.lornenor.app.core.network.model.SmsSendRequest
import com.lornenor.app.core.network.model.dataOrThrow

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

import timber.log.Timber

/**
 * [AuthRepository] 实现：手机号 + 密码登录、短信验证码登录、登出与注销。
 *
 * 登录成功后用 mobile + token 落盘 `UserSession`；写库动作由 [MallPreferencesDataSource] 内部完成。
 */
class AuthRepositoryImpl @Inject constructor(
    private val memberAuthApi: MemberAuthApi,
    private val memberUserApi: MemberUserApi,
    private val preferences: MallPreferencesDataSource,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
    private val sessionFlushHooks: Set<@JvmSuppressWildcards SessionFlushHook> = emptySet(),
) : AuthRepository {

    override val session: Flow<UserSession?> = preferences.session

    /**
     * runCatching turns any failure from the API call, a null body or persisting into
     * Result.failure, so callers never get an exception from a failed login.
     */
    override suspend fun login(mobile: String, password: String): Result<UserSession> = withContext(ioDispatcher) {
        runCatching {
            val response = memberAuthApi.login(LoginRequest(mobile = mobile, password = password))
            // dataOrThrow may yield null data; that case is turned into an ApiException so no
            // empty session is ever saved.
            val dto = response.dataOrThrow()
                ?: throw ApiException(message = "登录响应为空")
            persist(dto, mobile)
        }
    }

    override suspend fun sendSmsCode(mobile: String): Result<Unit> = withContext(ioDispatcher) {
        runCatching {
            // The returned data is ignored; only whether dataOrThrow throws decides success.
            memberAuthApi.sendSmsCode(SmsSendRequest(mobile = mobile, scene = SCENE_LOGIN)).dataOrThrow()
            Unit
        }
    }

    override suspend fun smsLogin(mobile: String, code: String): Result<UserSession> = withContext(ioDispatcher) {
        runCatching {
            val response = memberAuthApi.smsLogin(SmsLoginRequest(mobile = mobile, code = code))
            val dto = response.dataOrThrow() ?: throw ApiException(message = "登录响应为空")
            persist(dto, mobile)
        }
    }

    override suspend fun deleteAccount(): Result<Unit> = withContext(ioDispatcher) {
        runCatching {
            // 注销前先执行会话变更前钩子；单个钩子失败仅记日志。
            flushBeforeSessionChange()
            // If the server call throws, clearSession is skipped and the local session stays,
            // though the hooks have already run.
            memberUserApi.deleteAccount().dataOrThrow()
            // 注销成功后清除本地会话。
            preferences.clearSession()
        }
    }

    override suspend fun logout() {
        withContext(ioDispatcher) {
            // 退出前执行会话变更前钩子；后端登出失败时仍保证本地会话必清。
            flushBeforeSessionChange()
            // A failed server logout is only logged, so the local session is always cleared and
            // logout reports no error.
            runCatching {
                memberAuthApi.logout()
            }.onFailure { Timber.w(it, "后端登出失败，仅清本地会话") }
            preferences.clearSession()
        }
    }

    /** 依次执行会话变更前钩子，单个钩子失败仅记日志。 */
    private suspend fun flushBeforeSessionChange() {
        // Hooks run one after another in set order; each failure is caught separately so later
        // hooks still run.
        sessionFlushHooks.forEach { hook ->
            runCatching { hook.onBeforeSessionChange() }.onFailure { Timber.w(it, "会话变更前钩子执行失败") }
        }
    }

    private suspend fun persist(dto: LoginDto, mobile: String): UserSession {
        // A missing token aborts before anything is saved, making the login Result a failure.
        val accessToken = dto.accessToken
            ?: throw ApiException(message = "登录响应缺少 accessToken")
        val newSession = UserSession(
            userId = dto.userId,
            mobile = mobile,
            accessToken = accessToken,
            refreshToken = dto.refreshToken,
            expiresTime = dto.expiresTime ?: 0L,
        )
        // 跨用户切换前先执行会话变更前钩子，处理上一用户的待同步数据。
        val previous = runCatching { preferences.session.first() }.getOrNull()
        // Example: stored userId 7 with token "abc" and new userId 9 runs the hooks; same userId,
        // a blank stored token, or a failed read of the stored session skips them.
        if (previous != null && !previous.accessToken.isNullOrBlank() && previous.userId != newSession.userId) {
            flushBeforeSessionChange()
        }
        // Saving happens after the hooks, so they run while the previous session is still stored.
        preferences.saveSession(newSession)
        Timber.d("登录成功 userId=%s", dto.userId)
        return newSession
    }

    private companion object {
        /** 短信验证码场景：登录。 */
        const val SCENE_LOGIN = 1
    }

    override suspend fun markMemberCardActivated() = preferences.markMemberCardActivated()
}
