/*
 * Accepts any packet without parsing it and only logs it at error level; the companion builds a
 * one-byte reset payload.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.nio.ByteBuffer

import timber.log.Timber

class MsgRTKResetStatus(packet: ByteBuffer) : StatusMsg(81) {

    init{
        Timber.e("TYPE_MSG_RTK_RESET_STATUS packet type '" + packet + "' received in message parser.")
    }

    companion object {
        fun createResetMessage(): ByteArray {
            return byteArrayOf(0)
        }
    }

}
