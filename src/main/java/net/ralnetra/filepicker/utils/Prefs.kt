/*
 * Process-wide wrapper around one private SharedPreferences file named by defaultPrefName.
 * initPrefs must run before any getter or setter, because pref is lateinit and reading it earlier
 * throws. Later calls keep the preferences from the first context. Getters return the given
 * default when a key is absent, and each setter writes one key per edit.
 */
package net.ralnetra.filepicker.utils

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    private lateinit var pref: SharedPreferences

    fun initPrefs(context: Context){
        if (!Prefs::pref.isInitialized){
            pref = context.getSharedPreferences(defaultPrefName, Context.MODE_PRIVATE)
        }
    }

    fun contains(key: String): Boolean {
        return pref.contains(key)
    }

    fun getString(key: String, defValue: String = ""): String {
        // A stored null is replaced by defValue, so callers always get a non-null string.
        return pref.getString(key, defValue) ?: defValue
    }

    fun putString(key: String, value: String) {
        // Inside the block the editor is the nearest receiver, so putString and apply() call the
        // editor's own methods. apply updates memory at once and writes to disk in the background.
        pref.edit().apply {
            putString(key, value)
            apply()
        }
    }

    fun getInt(key: String, defValue: Int = 0): Int {
        return pref.getInt(key, defValue)
    }

    fun putInt(key: String, value: Int) {
        pref.edit().apply {
            putInt(key,value)
            apply()
        }
    }

    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return pref.getBoolean(key, defValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        pref.edit().apply {
            putBoolean(key,value)
            apply()
        }
    }

    fun getFloat(key: String, defValue: Float = 0f): Float {
        return pref.getFloat(key, defValue)
    }

    fun putFloat(key: String, value: Float) {
        pref.edit().apply {
            putFloat(key,value)
            apply()
        }
    }
    fun getLong(key: String, defValue: Long = 0): Long {
        return pref.getLong(key, defValue)
    }

    fun putLong(key: String, value: Long) {
        pref.edit().apply {
            putLong(key,value)
            apply()
        }
    }

    fun getStringSet(key: String, defValue: Set<String>): Set<String>? {
        return pref.getStringSet(key, defValue)
    }

    fun putStringSet(key:String, value: Set<String>) {
        pref.edit().apply {
            putStringSet(key,value)
            apply()
        }
    }

    const val defaultPrefName = "FilePicker"

    const val keySortBy = "key_sort_by_files"
}
