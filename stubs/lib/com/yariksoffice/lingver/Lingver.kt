// Stand-in for Lingver: not the real library; keeps the app locale in its own preferences and applies it to the app and each activity.
package com.yariksoffice.lingver

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import java.util.Locale

/**
 * Unlike Lingver, this stub has no mode that follows the system locale; the stored or default
 * locale is reapplied to the application on every configuration change.
 */
class Lingver private constructor(private val application: Application, defaultLocale: Locale) {
    private val prefs = application.getSharedPreferences("lingver", Context.MODE_PRIVATE)
    private var locale: Locale = prefs.getString(KEY, null)?.let { Locale.forLanguageTag(it) } ?: defaultLocale

    fun getLocale(): Locale = locale

    fun getLanguage(): String = locale.language

    fun setLocale(context: Context, language: String, country: String = "") {
        setLocale(context, Locale(language, country))
    }

    fun setLocale(context: Context, locale: Locale) {
        this.locale = locale
        prefs.edit().putString(KEY, locale.toLanguageTag()).apply()
        apply(context)
        if (context !== application) apply(application)
    }

    @Suppress("DEPRECATION")
    private fun apply(context: Context) {
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        if (configuration.locales[0] == locale) return
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    private fun register() {
        apply(application)
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = apply(activity)
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        application.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) = apply(application)
            @Deprecated("Deprecated in Java")
            override fun onLowMemory() {}
        })
    }

    companion object {
        private const val KEY = "language_tag"
        private var instance: Lingver? = null

        @JvmStatic
        fun getInstance(): Lingver = checkNotNull(instance) { "Lingver.init was not called" }

        /**
         * A second call here replaces the instance and registers the callbacks again, whereas
         * Lingver's own init throws when it has already been initialized.
         */
        @JvmStatic
        @JvmOverloads
        fun init(application: Application, defaultLocale: Locale = Locale.getDefault()): Lingver =
            Lingver(application, defaultLocale).also { instance = it; it.register() }
    }
}
