package net.ralnetra.raysurvey

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.yariksoffice.lingver.Lingver
import dagger.hilt.android.HiltAndroidApp
import java.util.Locale
import net.ralnetra.raysurvey.security.AESCryptData
import net.ralnetra.raysurvey.utils.LocaleHelper
import net.ralnetra.raysurvey.utils.Prefs
import timber.log.Timber

@HiltAndroidApp
class MyApplication : Hilt_MyApplication() {
    override fun onCreate() {
        super.onCreate()
        Prefs.initPrefs(this)
        // The settings' defaults stand stored before any screen reads them (some read false as default).
        PreferenceManager.setDefaultValues(this, Prefs.defaultPrefName, MODE_PRIVATE, R.xml.root_preferences, false)
        applyTheme()
        net.ralnetra.filepicker.utils.Prefs.initPrefs(this)
        Lingver.init(this, Locale(LocaleHelper.language))
        Timber.plant(Timber.DebugTree())
        AESCryptData.init(this)
    }

    /** The theme chosen in the settings, taken on each start of the app. */
    fun applyTheme() = AppCompatDelegate.setDefaultNightMode(when (Prefs.getString(Prefs.keySelectedTheme, "system")) {
        "light" -> AppCompatDelegate.MODE_NIGHT_NO
        "dark" -> AppCompatDelegate.MODE_NIGHT_YES
        else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    })
}
