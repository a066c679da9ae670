/*
 * Lists request verbs and maps text onto them case-insensitively.
 */
package ralnetra.com.irobluetoothconnector.messages.command

import java.util.Locale

enum class RayRequestType {
    ADD,
    GET,
    SET,
    START,
    STOP,
    DEL,
    UNKNOWN;

    companion object{
        fun parse(str : String): RayRequestType{
            return try {
                // Any name valueOf rejects becomes UNKNOWN; "Get" becomes GET.
                RayRequestType.valueOf(str.uppercase(Locale.ENGLISH))
            } catch (e: Exception) {
                UNKNOWN
            }
        }
    }
}
