/*
 * Callback that receives each parsed geo stream record.
 */
package ralnetra.com.irobluetoothconnector.messages.geo

interface OnGeoStream {
    fun onGeoStreamReceived(msgStream: MsgGeoStream)
}
