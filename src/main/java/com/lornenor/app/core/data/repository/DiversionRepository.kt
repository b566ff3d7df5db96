/*
 * Contract for the Youxiang entry: whether to show it, submitting a profile, authorizing, and
 * listing matched items.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.YouxiangItem
import com.lornenor.app.core.model.YouxiangProfile

interface DiversionRepository {
    /** 「我的」页是否展示优享入口。 */
    suspend fun showYouxiang(): Result<Boolean>

    /** 提交资料，返回匹配到的项目数；资料不完整或格式不对时不发请求，直接失败。 */
    suspend fun submitYouxiangProfile(profile: YouxiangProfile): Result<Int>

    /**
     * Returns no data, only whether the call succeeded.
     */
    suspend fun authorizeYouxiang(): Result<Unit>

    suspend fun getYouxiangItems(): Result<List<YouxiangItem>>
}
