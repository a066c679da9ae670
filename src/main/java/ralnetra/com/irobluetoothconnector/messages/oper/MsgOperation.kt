/*
 * Decodes a little-endian reply from the device into an OperationConfig and builds the outgoing
 * configuration commands in the companion. Parsing runs in the constructor. The first byte chooses
 * the path: type 2 gives a status-only config, and any other value is read as a full fixed-layout
 * configuration record. The companion writes the set command in big-endian order and the get
 * command as one type byte. Both sides convert between the enums and the wire codes with the
 * constants below.
 */
package ralnetra.com.irobluetoothconnector.messages.oper

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets

import timber.log.Timber

class MsgOperation {

    /**
     * Assigned in both branches of parseData, so it is always set once the constructor returns
     * normally.
     */
    lateinit var config: OperationConfig

    constructor(bytes: ByteArray) {
        parseData(bytes)
    }

    private fun parseData(bytes: ByteArray) {
        // Only empty input is rejected here; input that is non-empty but too short fails later
        // with ByteBuffer's BufferUnderflowException.
        if (bytes.isEmpty()) {
            Timber.w("Invalid operation command! call with null value.")
            throw IllegalArgumentException("Null stream for radio object!")
        }

        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val type = buffer.get()

        // Any type byte other than 2, including 0 or 1, is treated as a full configuration record.
        if (type.toInt() == IRO_CONFIG_TYPE_RES) {
            val status = buffer.get()
            // Only status 0 counts as success; every other value, listed below or not, builds a
            // failed status config.
            config = if (status.toInt() == RESPONSE_SUCCESS)
                OperationConfig(true)
            else
                OperationConfig(false)

            when (status.toInt()) {
                RESPONSE_SUCCESS -> {
                }

                RESPONSE_ERR_UNKNOWN -> Timber.e("smart antenna: unknown command type sent to smart antenna")
                RESPONSE_ERR_LEN -> Timber.e("smart antenna: invalid request sent to smart antenna")
                RESPONSE_ERR_PARAM -> Timber.e("smart antenna: invalid parameter sent to smart antenna")
                RESPONSE_ERR_NAME -> Timber.e("smart antenna: invalid name sent to smart antenna")
                RESPONSE_ERR_ID -> Timber.e("smart antenna: invalid ID sent to smart antenna")
                RESPONSE_ERR_INTERNAL -> Timber.e("smart antenna: internal error occurred")
                else -> Timber.e("unknown response received from smart antenna")
            }

        } else {


            // Byte 1 means ROVER; any other value falls back to BASE.
            val operationMode = if (buffer.get().toInt() == ROVER)
                OperationConfig.OperationMode.ROVER
            else
                OperationConfig.OperationMode.BASE


            // Byte 0 means NTRIP; any other value means RADIO.
            val linkType = if (buffer.get().toInt() == LINK_NTRIP)
                OperationConfig.RoverLinkType.NTRIP
            else
                OperationConfig.RoverLinkType.RADIO

            val rtcm = buffer.get()
            // Both 3 and 19 map to RTCM3_GPS, and getRtcmCode sends that type back as 19, so a
            // received 3 is not returned unchanged.
            val rtcmType = when (rtcm.toInt()) {
                RTCM_2 -> OperationConfig.RTCMType.RTCM2
                RTCM_3 -> OperationConfig.RTCMType.RTCM3_GPS
                RTCM_3_GPS -> OperationConfig.RTCMType.RTCM3_GPS
                RTCM_3_GPS_GLO -> OperationConfig.RTCMType.RTCM3_GPS_GLO
                RTCM_3_GPS_GLO_BDS -> OperationConfig.RTCMType.RTCM3_FULL_GNSS
                else -> OperationConfig.RTCMType.OFF
            }

            // Byte 0 means INTERNAL; any other value means EXTERNAL.
            val baseLinkType = if (buffer.get().toInt() == BASE_LINK_INTERNAL)
                OperationConfig.BaseLinkType.INTERNAL
            else
                OperationConfig.BaseLinkType.EXTERNAL

            // skip unused fields
            buffer.get()
            buffer.getShort()
            // After five code bytes, one skipped byte and a skipped short, baseID sits at offset
            // 8. The whole record needs 8 + 4 + 4 + 4×8 + 16 = 64 bytes.
            val baseID = buffer.getInt()
            buffer.getInt()
            val baseLat = buffer.getDouble()
            val baseLon = buffer.getDouble()
            val baseH = buffer.getDouble()
            val antH = buffer.getDouble()

            var nameBuffer: ByteArray
            var getNameLen = 0
            nameBuffer = ByteArray(16)

            // The name is a fixed 16-byte field at offset 48.
            buffer.get(nameBuffer, 0, 16)

            // name length is the index of the terminating zero, or 0 if there is none
            for (j in 0 until 16) {
                if (nameBuffer[j].toInt() == 0) {
                    getNameLen = j
                    break
                }
            }

            // For "ABC" followed by zeros the length is 3, which gives "ABC". The bytes are
            // decoded with the platform default charset.
            val baseName = String(nameBuffer, 0, getNameLen)

            config = OperationConfig(operationMode,
                    linkType,
                    baseName,
                    baseID,
                    baseLat,
                    baseLon,
                    baseH,
                    rtcmType,
                    baseLinkType)

            // antH is not a constructor parameter, so it is set after construction.
            config.antH = antH
        }
    }

    companion object {

        /**
         * The first byte of every message is one of these: GET and SET are sent, and RES is
         * recognized in replies.
         */
        private const val IRO_CONFIG_TYPE_GET = 0
        private const val IRO_CONFIG_TYPE_SET = 1
        private const val IRO_CONFIG_TYPE_RES = 2

        /**
         * Status codes carried in the second byte of a RES reply.
         */
        private const val RESPONSE_SUCCESS = 0
        private const val RESPONSE_ERR_UNKNOWN = 1
        private const val RESPONSE_ERR_LEN = 2
        private const val RESPONSE_ERR_PARAM = 3
        private const val RESPONSE_ERR_NAME = 4
        private const val RESPONSE_ERR_ID = 5
        private const val RESPONSE_ERR_INTERNAL = 6

        private const val BASE = 0
        private const val ROVER = 1
        private const val LINK_NTRIP = 0
        private const val RTCM_2 = 2
        private const val RTCM_3 = 3
        private const val RTCM_3_GPS = 19
        private const val RTCM_3_GPS_GLO = 35
        private const val BASE_LINK_INTERNAL = 0
        private const val RTCM_3_GPS_GLO_BDS = 51
        private const val DISABLE = 0

        private const val BASE_LINK_EXTERNAL = 1
        private const val LINK_RADIO = 1

        fun createSetConfigCMD(config: OperationConfig): ByteArray? {
            try {
                // The fixed fields take 41 bytes. A baseName of up to 23 encoded bytes plus its
                // zero terminator fits in 65; a longer name overflows the buffer, and any bytes
                // left unwritten stay zero.
                val bytes = ByteArray(65)
                val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN)
                buffer.put(IRO_CONFIG_TYPE_SET.toByte())
                buffer.put((if (config.operationMode == OperationConfig.OperationMode.BASE) BASE else ROVER).toByte())
                buffer.put((if (config.linkType == OperationConfig.RoverLinkType.NTRIP) LINK_NTRIP else LINK_RADIO).toByte())
                buffer.put((if (config.baseLinkType == OperationConfig.BaseLinkType.INTERNAL) BASE_LINK_INTERNAL else BASE_LINK_EXTERNAL).toByte())
                
                val rtcm = getRtcmCode(config.rtcmType)

                buffer.put(rtcm.toByte())

                buffer.putInt(config.baseID)
                buffer.putDouble(config.baseLat)
                buffer.putDouble(config.baseLon)
                buffer.putDouble(config.baseH)
                buffer.putDouble(config.antH)
                // toByteArray() encodes as UTF-8, so non-ASCII names take more than one byte per
                // character.
                buffer.put(config.baseName!!.toByteArray())
                buffer.put(0.toByte())
                return bytes
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

        }

        /**
         * This is the reverse of the parse mapping; OFF and null both give 0, and code 3 is never
         * produced.
         */
        private fun getRtcmCode(rtcmType: OperationConfig.RTCMType?): Int {
            val rtcm: Int
            when (rtcmType) {
                OperationConfig.RTCMType.RTCM3_FULL_GNSS -> rtcm = 51
                OperationConfig.RTCMType.RTCM3_GPS_GLO -> rtcm = 35
                OperationConfig.RTCMType.RTCM3_GPS -> rtcm = 19
                OperationConfig.RTCMType.RTCM2 -> rtcm = 2
                else -> rtcm = 0
            }
            return rtcm
        }

        fun createSetHereCMD(): ByteArray {
            // This is a plain text command, not the binary format that starts with a type byte.
            return "set status baseinfo here".toByteArray(StandardCharsets.UTF_8)
        }

        fun createGetConfigCMD(): ByteArray {
            // A single byte 0 requests the current configuration.
            return byteArrayOf(IRO_CONFIG_TYPE_GET.toByte())
        }
    }
}
