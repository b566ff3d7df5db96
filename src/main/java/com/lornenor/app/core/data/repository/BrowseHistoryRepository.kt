/*
 * Contract for paging through and clearing the user's browse history.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.BrowseHistory

interface BrowseHistoryRepository {
    /** 浏览足迹一页，新的在前。 */
    suspend fun getPage(page: Int, pageSize: Int): Result<List<BrowseHistory>>

    /** 清空浏览足迹。 */
    suspend fun clean(): Result<Unit>
}
