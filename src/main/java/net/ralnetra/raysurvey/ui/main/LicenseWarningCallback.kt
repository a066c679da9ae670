/*
 * Copies the received warning flag onto the activity's license-warning field.
 */
package net.ralnetra.raysurvey.ui.main

internal class LicenseWarningCallback(private val map: ActivityMap) : (Boolean) -> Unit {
    override fun invoke(warning: Boolean) {
        map.mLicenseWarning = warning
    }
}
