/*
 * Decodes one status packet from the device into a StatusMsg subclass. The byte array is wrapped
 * once as a little-endian buffer, its first byte selects the message type, and the chosen
 * constructor receives the same buffer positioned just after that byte. parse is the only public
 * entry and returns null for an unrecognised type after logging it. Reads advance the buffer, so a
 * second parse call on the same instance continues from where the first stopped rather than from
 * the start.
 */
package ralnetra.com.irobluetoothconnector.messages

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

import ralnetra.com.irobluetoothconnector.RayMessagesConstants
import ralnetra.com.irobluetoothconnector.messages.status.MsgAdvancedSatInfo
import ralnetra.com.irobluetoothconnector.messages.status.MsgAtlasTrackedSatellite
import ralnetra.com.irobluetoothconnector.messages.status.MsgBase
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline
import ralnetra.com.irobluetoothconnector.messages.status.MsgDOP
import ralnetra.com.irobluetoothconnector.messages.status.MsgEpoch
import ralnetra.com.irobluetoothconnector.messages.status.MsgOEM
import ralnetra.com.irobluetoothconnector.messages.status.MsgPosition
import ralnetra.com.irobluetoothconnector.messages.status.MsgRTKResetStatus
import ralnetra.com.irobluetoothconnector.messages.status.MsgSOL
import ralnetra.com.irobluetoothconnector.messages.status.MsgSatellite
import ralnetra.com.irobluetoothconnector.messages.status.MsgSigma
import ralnetra.com.irobluetoothconnector.messages.status.MsgVCV
import ralnetra.com.irobluetoothconnector.messages.status.MsgVelocity
import ralnetra.com.irobluetoothconnector.messages.status.StatusMsg

import timber.log.Timber

class MessageParser(bytes: ByteArray) {

    /**
     * Setting little-endian order here makes every multi-byte read that the message constructors
     * perform on this shared buffer little-endian.
     */
    private val packet: ByteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)

    @Throws(IOException::class)
    fun parse(): StatusMsg ?{
        return parseInfMsg()
    }

    @Throws(IOException::class)
    private fun parseInfMsg(): StatusMsg? {

        // get() yields a signed byte. For example, 0x40 becomes 64 and selects MsgPosition, while
        // any byte above 0x7F turns negative and falls to the else branch. An empty array makes
        // this read throw BufferUnderflowException, not IOException.
        val type = packet.get().toInt()

        return when (type){

            RayMessagesConstants.TYPE_MSG_SAT_PACK -> MsgSatellite(packet)
            RayMessagesConstants.TYPE_MSG_DOP -> MsgDOP(packet)
            RayMessagesConstants.TYPE_MSG_VCV -> MsgVCV(packet)
            RayMessagesConstants.TYPE_MSG_SIGMA -> MsgSigma(packet)
            RayMessagesConstants.TYPE_MSG_POSITION -> MsgPosition(packet)
            RayMessagesConstants.TYPE_MSG_VELOCITY -> MsgVelocity(packet)
            RayMessagesConstants.TYPE_MSG_SOL -> MsgSOL(packet)
            RayMessagesConstants.TYPE_MSG_BASE -> MsgBase(packet)
            RayMessagesConstants.TYPE_MSG_OEM -> MsgOEM(packet)
            RayMessagesConstants.TYPE_MSG_EPOCH -> MsgEpoch(packet)
            RayMessagesConstants.TYPE_MSG_BASELINE -> MsgBaseline(packet)
            RayMessagesConstants.TYPE_MSG_RTK_RESET_STATUS -> MsgRTKResetStatus(packet)
            RayMessagesConstants.TYPE_MSG_GEO_ATLAS_INFO -> MsgAtlasTrackedSatellite(packet)
            RayMessagesConstants.TYPE_MSG_ADVANCED_SATELLITE_INFO -> MsgAdvancedSatInfo(packet)
            else -> {
                // Unknown types are logged and mapped to null, so callers of parse must handle a
                // null result.
                Timber.e("Unknown packet type '$type' received in message parser.")
                null
            }
        }
    }
}
