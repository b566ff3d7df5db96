/*
 * Stores search keywords as one newline-joined string in the shared Preferences DataStore. history
 * splits that string back into a list, and add rewrites it inside a single DataStore edit.
 */
package com.lornenor.app.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** 本机保存的搜索历史：最近的在前，去重，最多 [MAX_SIZE] 条。 */
@Singleton
class SearchHistoryDataSource @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) {
    /**
     * Blank pieces are dropped, so an absent key yields an empty list.
     */
    val history: Flow<List<String>> = dataStore.data.map { prefs ->
        prefs[KEY].orEmpty().split(SEPARATOR).filter { it.isNotBlank() }
    }

    suspend fun add(keyword: String) {
        // Newlines become spaces, so one keyword can never split into two entries.
        val word = keyword.replace(SEPARATOR, ' ').trim()
        if (word.isEmpty()) return
        dataStore.edit { prefs ->
            val old = prefs[KEY].orEmpty().split(SEPARATOR).filter { it.isNotBlank() && it != word }
            // For example, history b, a plus b gives b, a. With ten entries already stored, a new
            // word pushes out the oldest.
            prefs[KEY] = (listOf(word) + old).take(MAX_SIZE).joinToString(SEPARATOR.toString())
        }
    }

    private companion object {
        val KEY = stringPreferencesKey("search_history")
        const val SEPARATOR = '\n'
        const val MAX_SIZE = 10
    }
}
