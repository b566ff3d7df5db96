/*
 * Contract for loading the area tree from the server as a Result.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.Area

interface AreaRepository {
    /** 后端的省 / 市 / 区树。 */
    suspend fun getAreaTree(): Result<List<Area>>
}
