/*
 * Holds mutable SIM state: insertion flag, rssi value, error code and technology.
 */
package ralnetra.com.irobluetoothconnector.messages.gsm.models

data class SimStatus(var inserted: Boolean, var rssi: Double, var errorCode: Int, var technology: String)
