package net.ralnetra.raysurvey.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class SettingDataStore(private val context: Context) {

    companion object {

        // Keys for preferences
        private val KEY_QUICK_CODE_ACTIVE = booleanPreferencesKey("quick_code_active")

        /**
         * The string is the stored key; renaming it orphans values already saved.
         */
        private val KEY_LAST_POINT_NAME = stringPreferencesKey("LAST_POINT_NAME")

    }

    /**
     * The delegate lives on each instance, so only one SettingDataStore may exist per process; a
     * second would open another DataStore on the same "settings" file, which DataStore does not
     * allow.
     */
    val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

    // Flow to get the last point name from DataStore
    fun getLastPointName(): Flow<String> {
        val dataStore = context.dataStore
        return dataStore.data.map { preferences ->
            preferences[KEY_LAST_POINT_NAME] ?: "pnt000" // Default to "pnt000" if not set
        }
    }

    // Suspend function to update the last point name in DataStore
    suspend fun setLastPointName(name: String) {
        val dataStore = context.dataStore
        // edit suspends until the change is written to disk, then data re-emits to every
        // collector.
        dataStore.edit { preferences ->
            preferences[KEY_LAST_POINT_NAME] = name
        }
    }

    // Flow to check if quick code is active
    fun quickCodeIsActive(): Flow<Boolean> {
        val dataStore = context.dataStore
        return dataStore.data.map { preferences ->
            preferences[KEY_QUICK_CODE_ACTIVE] ?: false
        }
    }

    // Suspend function to set quick code active status
    suspend fun setQuickCodeActive(isActive: Boolean) {
        val dataStore = context.dataStore
        dataStore.edit { preferences ->
            preferences[KEY_QUICK_CODE_ACTIVE] = isActive
        }
    }

}
