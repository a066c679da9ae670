package net.ralnetra.raysurvey.security

import android.content.Context
import javax.inject.Singleton
import net.ralnetra.core.CoreLib

@Singleton
class CoreSecurity constructor(val context: Context) {
    private val core = CoreLib(context)
    val cloudIV get() = core.cloudIV

    val cloudPass get() = core.cloudPass

    val cloudBaseUrl get() = core.cloudBaseUrl
    val cloudKey get() = core.cloudKey
}
