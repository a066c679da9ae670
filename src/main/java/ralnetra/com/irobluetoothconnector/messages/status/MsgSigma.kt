/*
 * Decodes a 44-byte status packet of ten floats, read in order after a header byte and a skipped
 * short. It derives hrms2 and vrms2 as twice hrms and vrms.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.nio.ByteBuffer

class MsgSigma(packet: ByteBuffer) : StatusMsg(63) {
    val hrms : Float
    val vrms : Float
    val hrms2 : Float
    val vrms2 : Float
    val east : Float
    val north : Float
    val covar_EN : Float
    val up : Float
    val major_axis : Float
    val minor_axis : Float
    val orientation : Float
    val unit_var : Float

    init{
        val bufferSize = packet.limit()
        if (bufferSize != SIGMA_SIZE)
            throw IllegalArgumentException("Buffer size not equal to size of this message.")

        //skip the header fields
        packet.get()
        packet.short
        hrms = packet.float
        vrms = packet.float
        // This value is computed rather than read, so the float stream continues with east; for
        // example, hrms 0.015 gives hrms2 0.03.
        hrms2 = hrms * 2
        vrms2 = vrms * 2
        east = packet.float
        north = packet.float
        covar_EN = packet.float
        up = packet.float
        major_axis = packet.float
        minor_axis = packet.float
        orientation = packet.float
        unit_var = packet.float
    }

    companion object {
        private const val SIGMA_SIZE = 44
    }
}
