package com.lornenor.app.core.data.repository

/** 签到：首版只有 SignInViewModel 引用它，尚无调用的成员。 */
interface SignInRepository
