/*
 * Keeps the user's chosen language code in Prefs under selected_language, falls back to the device
 * locale's language when none is stored, and maps codes to the supported Languages entries.
 */
package net.ralnetra.raysurvey.utils

import java.util.Locale

object LocaleHelper {

    enum class Languages(val title: String, val value: String, val country: String) {
        Persian("فارسی", "fa", "IR"),
        English("English", "en", "US")
    }

    val language: String
        get() {
            val language = Locale.getDefault().language
            return getPersistedData(language)
        }

    private fun getPersistedData(defaultLanguage: String): String {
        return Prefs.getString("selected_language", defaultLanguage)
    }

    fun persist(language: String) {
        Prefs.putString("selected_language", language)
    }

    /**
     * Returns null for any code not listed in Languages, such as "de".
     */
    fun getLanguage(language:String): Languages?{
        for (lang in Languages.values()){
            if (lang.value==language)
                return lang
        }
        return null
    }
}
