/*
 * Contract for loading the home page and the user page as DiyPage values.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.DiyPage

interface DiyRepository {
    suspend fun getHomePage(): Result<DiyPage>

    suspend fun getUserPage(): Result<DiyPage>
}
