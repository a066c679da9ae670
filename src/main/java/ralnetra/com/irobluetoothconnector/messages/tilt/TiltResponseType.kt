/*
 * Kinds of tilt message, each set by one recognised leading byte.
 */
package ralnetra.com.irobluetoothconnector.messages.tilt

public enum class TiltResponseType {
    VALUES, STATUS, RESPONSE
}
