/*
 * Forwards both flags and the prompt marker straight to MallPreferencesDataSource, so values come
 * from local storage and no request is made.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.datastore.MallPreferencesDataSource
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class MemberCardRepositoryImpl @Inject constructor(
    private val preferences: MallPreferencesDataSource,
) : MemberCardRepository {
    override val activated: Flow<Boolean> = preferences.memberCardActivated

    override val promptShown: Flow<Boolean> = preferences.memberPromptShown

    override suspend fun markPromptShown() = preferences.markMemberPromptShown()
}
