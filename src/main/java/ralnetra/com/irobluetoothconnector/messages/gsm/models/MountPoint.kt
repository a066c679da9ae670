/*
 * Holds a mount point's name, identifier and format as immutable values.
 */
package ralnetra.com.irobluetoothconnector.messages.gsm.models

data class MountPoint(val name: String, val identifier: String, val format: String)
