/*
 * Initialization states, picked by ordinal from a status byte; UNKNOWN is the default.
 */
package ralnetra.com.irobluetoothconnector.messages.tilt

public enum class TiltStatus {
    Uninitialized, RollPitchInit, HeadingInit, UNKNOWN
}
