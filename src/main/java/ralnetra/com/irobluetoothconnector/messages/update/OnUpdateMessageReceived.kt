/*
 * Callback receiving each decoded update status message.
 */
package ralnetra.com.irobluetoothconnector.messages.update

interface OnUpdateMessageReceived {
    fun onUpdateStatus(msgUpdate: MsgUpdate)
}
