/*
 * Storage handling choices; MsgLogging encodes STOP as 1 and OVERWRITE as 0.
 */
package ralnetra.com.irobluetoothconnector.messages.logging

enum class IroStorageHandlingMode {
    STOP,
    OVERWRITE,
}
