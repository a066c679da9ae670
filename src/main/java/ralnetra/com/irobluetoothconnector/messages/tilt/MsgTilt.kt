/*
 * Decodes one tilt message by its leading byte into a values, status or command-response kind, and
 * builds the outgoing tilt request frames. The init block fills only the fields of the matched
 * kind, and the rest keep their defaults. An unrecognised leading byte leaves type null, so
 * create() returns null and the caller can drop the message. Multi-byte fields, both parsed and
 * built, are little-endian.
 */
package ralnetra.com.irobluetoothconnector.messages.tilt

import java.nio.ByteBuffer
import java.nio.ByteOrder

class MsgTilt(bytes: ByteArray) {
    var type: TiltResponseType? = null
    var initializeStat = TiltStatus.UNKNOWN
    var isSuccess: Boolean = false
    var isEnable: Boolean = false
    var calibrationStat: Int = 0
    var antennaHeight: Float = 0f
    var tiltValues: TiltValues? = null
    var isValid: Boolean = false
    var errorCode: Int = 0

    init {
        initializeStat = TiltStatus.UNKNOWN

        // The leading byte selects the layout: 0x10 for values, 0x11 for status and 0x12 for a
        // command response; any other value leaves every field at its default.
        when (bytes[0].toInt()) {
            RES_Values -> {
                tiltValues = TiltValues(bytes)
                type = TiltResponseType.VALUES
            }

            RES_Status -> {
                val bf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                type = TiltResponseType.STATUS
                // Skips the code byte, so the reads below start at offset 1: the valid flag, the
                // status ordinal, the calibration byte, a 4-byte float height at offset 4 and a
                // 4-byte int error at offset 8.
                bf.get()

                isValid = bf.get() == 0.toByte()
                // The byte is used as the ordinal of TiltStatus, so 0 gives Uninitialized and 2
                // gives HeadingInit.
                initializeStat = TiltStatus.values()[bf.get().toInt()]
                // Masked to 0..255, so a raw byte 0xFF becomes 255, not -1.
                calibrationStat = bf.get().toInt() and 0xFF
                antennaHeight = bf.getFloat()
                errorCode = bf.int
            }

            RES_Command -> {
                type = TiltResponseType.RESPONSE
                // For both flags a zero byte means true and any non-zero byte means false.
                isEnable = bytes[1] == 0.toByte()
                isSuccess = bytes[2] == 0.toByte()
            }
            else -> {
            }
        }
    }

    override fun toString(): String {
        return "MsgTilt{" +
                "type=" + type +
                ", initStat=" + initializeStat +
                ", isSuccess=" + isSuccess +
                ", isTiltEnable=" + isEnable +
                ", calibrationStat=" + calibrationStat +
                ", antHeight=" + antennaHeight +
                ", tiltValues=" + tiltValues +
                ", valid=" + isValid +
                ", errorCode=" + errorCode +
                '}'.toString()
    }

    fun create(): MsgTilt? {
        return if (type == null) null else this
    }

    companion object {

        //requests
        private val REQ_Save = 0
        private val REQ_Status = 0x01
        private val REQ_Calibration = 0x02
        private val REQ_SetHeight = 0x03
        //response
        private val RES_Values = 0x10
        private val RES_Status = 0x11
        private val RES_Command = 0x12

        fun makeTiltModeRequest(isTilt: Boolean): ByteArray {
            return byteArrayOf(if (isTilt) 1.toByte() else 0.toByte())
        }

        fun makeReqStatus(): ByteArray {
            val b = ByteArray(1)
            b[0] = REQ_Status.toByte()
            return b
        }

        fun makeReqCalibration(): ByteArray {
            val b = ByteArray(1)
            b[0] = REQ_Calibration.toByte()
            return b
        }

        /**
         * Five bytes, the code 0x03 then the float, so 1.5f gives 03 00 00 C0 3F.
         */
        fun makeReqSetHeight(antHeight: Float): ByteArray {
            val b = ByteArray(5)
            val bf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN)
            bf.put(REQ_SetHeight.toByte())
            bf.putFloat(antHeight)
            return b
        }

        fun makeReqSave(): ByteArray {
            val b = ByteArray(1)
            b[0] = REQ_Save.toByte()
            return b
        }
    }
}
