/*
 * Checks strings typed by the user: names against sets of forbidden characters, numbers for
 * finiteness, and hosts and ports for network settings. Every check returns false for null input.
 */
package net.ralnetra.raysurvey.utils

/**
 * Input checks for names, numbers and network settings typed by the user.
 */
object Validator {

    val ILLEGAL_FILE_NAME_CHARACTERS = charArrayOf(
        '/', '\n', '\r', '\t', '\u0000', '\u000c', '`', '?', '*', '\\', '<', '>', '|', '"', ':'
    )

    /**
     * Feature names also reject apostrophe, comma, semicolon and hash on top of the file-name set.
     */
    private val nameForbidden = ILLEGAL_FILE_NAME_CHARACTERS + charArrayOf('\'', ',', ';', '#')
    /**
     * One host label: 1 to 63 letters, digits or hyphens, not starting or ending with a hyphen.
     */
    private val hostLabel = Regex("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?")

    /**
     * Rejects NaN and infinities, so "NaN" or "Infinity" fail even though they parse.
     */
    fun isDouble(value: String?): Boolean = value?.toDoubleOrNull()?.isFinite() == true

    fun isValidName(name: String?): Boolean = name != null && name.none { it in nameForbidden }

    fun isValidField(field: String?): Boolean = !field.isNullOrBlank() && isValidName(field)

    fun isProjectNameValid(name: String?): Boolean =
        !name.isNullOrBlank() && !name.startsWith(".") && name.none { it in ILLEGAL_FILE_NAME_CHARACTERS }

    fun validateIP(ip: String?): Boolean {
        if (ip.isNullOrEmpty() || ip.length > 253) return false
        val labels = ip.split('.')
        if (ip.all { it.isDigit() || it == '.' })
            return labels.size == 4 && labels.all { it.isNotEmpty() && it.length <= 3 && it.toInt() <= 255 }
        return labels.all { hostLabel.matches(it) }
    }

    /**
     * Surrounding spaces are trimmed first: " 80 " passes, while 0 and 65536 fail.
     */
    fun validatePort(port: String?): Boolean = port?.trim()?.toIntOrNull()?.let { it in 1..65535 } == true
}
