package net.ralnetra.raysurvey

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
        net.ralnetra.filepicker.utils.Prefs.initPrefs(this)
        Lingver.init(this, Locale(LocaleHelper.language))
        Timber.plant(Timber.DebugTree())
        AESCryptData.init(this)
    }
}
