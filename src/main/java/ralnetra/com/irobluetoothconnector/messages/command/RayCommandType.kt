/*
 * Lists command categories and maps free text onto them, falling back to UNKNOWN instead of
 * throwing.
 */
package ralnetra.com.irobluetoothconnector.messages.command

import java.util.Locale

enum class RayCommandType {
    SESSION, TILT, LOGGING, VERSION, LISTENER, STATUS, FILES, UNKNOWN;

    companion object {
        fun parse(str : String): RayCommandType{
            return try {
                // Locale.ENGLISH keeps "tilt" mapping to TILT under any device locale. Unmatched
                // text makes valueOf throw, which yields UNKNOWN.
                RayCommandType.valueOf(str.uppercase(Locale.ENGLISH))
            } catch (e: Exception) {
                UNKNOWN
            }
        }
    }
}
