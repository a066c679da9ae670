/*
 * Exposes the cloud IV, password, base URL and key, reading each from a CoreLib built on the given
 * context at every access.
 */
package net.ralnetra.raysurvey.security

import android.content.Context
import javax.inject.Singleton
import net.ralnetra.core.CoreLib

@Singleton
class CoreSecurity constructor(val context: Context) {
    private val core = CoreLib(context)
    val cloudIV get() = core.cloudIV

    val cloudPass get() = core.cloudPass

    fun getCloudBaseUrl() = core.cloudBaseUrl
    fun getCloudKey() = core.cloudKey
}
