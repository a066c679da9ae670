/*
 * Callback that is handed a parsed license message.
 */
package ralnetra.com.irobluetoothconnector.messages.license

interface OnLicenseMessageReceived {
    fun onLicenseReceived(license: MsgLicense)
}
