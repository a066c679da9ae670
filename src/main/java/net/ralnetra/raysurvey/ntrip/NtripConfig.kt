/*
 * Holds one mutable NTRIP connection profile, with the port defaulting to 2101.
 */
package net.ralnetra.raysurvey.ntrip

data class NtripConfig(
        var profileName: String,
        var ip: String?,
        var port: Int = 2101,
        var gGA: Int = 0,
        var user: String?,
        var pass: String?,
        var mountPoint: String?
) {
    /**
     * True only when every nullable field is set, port is above zero, gGA is not negative and the
     * profile name is non-empty.
     */
    val isValid: Boolean
        get() = ip != null
                && user != null
                && pass != null
                && port > 0
                && gGA >= 0
                && mountPoint != null
                && profileName.isNotEmpty()
}
