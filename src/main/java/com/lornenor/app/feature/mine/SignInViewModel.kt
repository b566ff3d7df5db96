package com.lornenor.app.feature.mine

import androidx.lifecycle.ViewModel
import com.lornenor.app.core.data.repository.SignInRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** 签到：首版没有签到页面，仅保留注入入口。 */
@HiltViewModel
class SignInViewModel @Inject constructor(
    @Suppress("unused") private val signInRepository: SignInRepository,
) : ViewModel()
