/*
 * Contract for the area tree read from data packaged with the app.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.Area

interface CityRepository {
    /** 随应用打包的省 / 市 / 区树（res/raw/city_data.json），后端取不到时使用。 */
    suspend fun getCityTree(): Result<List<Area>>
}
