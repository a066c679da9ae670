/*
 * Decodes a 32-byte status packet into seven floats, xx through zz and then unit, read in order
 * after a header byte and a skipped short.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.nio.ByteBuffer

class MsgVCV(packet: ByteBuffer) : StatusMsg(62){
    val xx : Float
    val xy : Float
    val xz : Float
    val yy : Float
    val yz : Float
    val zz : Float
    val unit : Float

    init{
        val bufferSize = packet.limit()
        if (bufferSize != VCV_SIZE)
            throw IllegalArgumentException("Buffer size not equal to size of this message.")
        //skip the header fields
        packet.get()
        packet.short
        // The floats start at offset 3 of the packet and occupy bytes 3 to 30.
        xx = packet.float
        xy = packet.float
        xz = packet.float
        yy = packet.float
        yz = packet.float
        zz = packet.float
        unit = packet.float
    }

    companion object {
        private const val VCV_SIZE = 32
    }
}
