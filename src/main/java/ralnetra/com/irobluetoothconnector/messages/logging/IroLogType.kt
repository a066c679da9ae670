/*
 * Logging types; MsgLogging maps wire codes 0, 1 and 2 onto them.
 */
package ralnetra.com.irobluetoothconnector.messages.logging

enum class IroLogType {
    DISABLE,
    STATIC,
    STATIC_KINEMATIC,
}
