/*
 * Builds the byte commands sent to the radio and decodes the radio's replies. The companion
 * factory functions return ready-to-send arrays, and each one starts with a command code from
 * RadioConstValues. The constructor decodes a reply: it picks a validator by the first byte, and
 * that validator checks the length and value ranges, fills the matching properties and returns the
 * RadioMessageType stored in type. An empty array throws, but bad or unrecognised input still
 * yields an object typed INVALID or UNKNOWN, so callers must check type before reading any other
 * property.
 */
package ralnetra.com.irobluetoothconnector.messages.radio

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.CMD_CHANNEL
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.CMD_CONFIG
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.CMD_FEC
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.CMD_GET_POWER
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.CMD_PROTOCOL
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.CMD_REPEAT
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.CMD_RESET_FACT
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.CMD_SET_POWER
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.CMD_TRANS_STAT
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.DISABLE
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.ENABLE
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.SPACING_12
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.SPACING_25
import timber.log.Timber

class MsgRadio(bytes: ByteArray) {

    /**
     * Always assigned by init, because every non-empty input maps to a type, either through a
     * validator or through the else branch.
     */
    lateinit var type: RadioMessageType

    /**
     * Each property keeps its default unless the validator for this message's type assigns it, so
     * only the fields for that type carry data.
     */
    var transmitStatus: Int = 0
        private set
    var isPowerON: Boolean = false
        private set
    var isRepeatMode: Boolean = false
        private set
    var radioProtocol: Int = 0
        private set
    var channelSpacing: Int = 0
        private set
    var fecStatus: Boolean = false
        private set
    var channelFreqTx: String = ""
        private set
    var channelFreqRx: String = ""
        private set

    companion object {
        private const val LEN_CMD_POWER = 2
        private const val LEN_CMD_TRANS = 2
        /**
         * 27 = 1 command byte + 4 setting bytes (FEC, protocol, repeat, spacing) + two 11-byte
         * frequency fields.
         */
        private const val LEN_CMD_CONFIG = 27

        fun createGetConfCMD(): ByteArray {
            return byteArrayOf(CMD_CONFIG.toByte())
        }

        fun createSetPowerCMD(isEnable: Boolean): ByteArray {
            return byteArrayOf(CMD_SET_POWER.toByte(), (if (isEnable) ENABLE else DISABLE).toByte())
        }

        fun createGetPowerStatCMD(): ByteArray {
            return byteArrayOf(CMD_GET_POWER.toByte())
        }

        fun createGetTransmitStatusCMD(): ByteArray {
            return byteArrayOf(CMD_TRANS_STAT.toByte())
        }

        fun createRepeatModeCMD(isEnable: Boolean): ByteArray {
            return byteArrayOf(CMD_REPEAT.toByte(), (if (isEnable) ENABLE else DISABLE).toByte())
        }

        fun createFECCMD(fecStatus: Boolean): ByteArray {
            return byteArrayOf(CMD_FEC.toByte(), (if (fecStatus) ENABLE else DISABLE).toByte())
        }

        fun createProtocolCMD(protoIndex: Int): ByteArray {
            // Accepts indices 0..5 only; anything else throws IllegalArgumentException before any
            // bytes are built.
            require(!(protoIndex < 0 || protoIndex > 5)) { "Invalid protocol index for radio command!" }
            return byteArrayOf(CMD_PROTOCOL.toByte(), protoIndex.toByte())
        }

        /**
         * Produces a variable-length frame: command, spacing, Tx text, NUL, Rx text, NUL. For
         * example, spacing 1 with "433.0" and "433.0" gives 1+1+5+1+5+1 = 14 bytes.
         */
        fun createChannelCMD(channelSpacing: Int, channelFreqTx: String, channelFreqRx: String): ByteArray {

            val byteOutputStream = ByteArrayOutputStream()

            byteOutputStream.write(CMD_CHANNEL)
            // write(Int) keeps only the low 8 bits of channelSpacing.
            byteOutputStream.write(channelSpacing)

            try {
                // US_ASCII encoding replaces characters it cannot map with '?'; an IOException
                // discards the partial frame and returns an empty array.
                byteOutputStream.write(channelFreqTx.toByteArray(StandardCharsets.US_ASCII))
            } catch (e: IOException) {
                e.printStackTrace()
                return ByteArray(0)
            }

            byteOutputStream.write(0)

            try {
                byteOutputStream.write(channelFreqRx.toByteArray(StandardCharsets.US_ASCII))
            } catch (e: IOException) {
                e.printStackTrace()
                return ByteArray(0)
            }

            byteOutputStream.write(0)

            return byteOutputStream.toByteArray()
        }

        /**
         * Builds a fixed 27-byte frame whose offsets match those read by validateConfigStatus:
         * bytes 1..4 hold the settings, 5..15 hold Tx and 16..26 hold Rx.
         */
        fun createRadioConfig(fecStatus: Boolean, protoIndex: Int, isEnable: Boolean, channelSpacing: Int, channelFreqTx: String, channelFreqRx: String): ByteArray {
            val byteOutputStream = ByteBuffer.allocate(27).order(ByteOrder.LITTLE_ENDIAN)

            byteOutputStream.put(30.toByte())
            byteOutputStream.put((if (fecStatus) ENABLE else DISABLE).toByte())
            byteOutputStream.put(protoIndex.toByte())
            byteOutputStream.put((if (isEnable) ENABLE else DISABLE).toByte())
            byteOutputStream.put(channelSpacing.toByte())

            // Each frequency field is exactly 11 bytes (0..10): longer strings are cut at 11 chars
            // and shorter ones are zero-padded, so "433.125" becomes 7 chars + 4 zeros.
            // Char.toByte keeps only the low 8 bits.
            for (i in 0..10) {
                if (i < channelFreqTx.length) {
                    byteOutputStream.put(channelFreqTx[i].toByte())
                } else {
                    byteOutputStream.put(0.toByte())
                }
            }
            for (i in 0..10) {
                if (i < channelFreqRx.length) {
                    byteOutputStream.put(channelFreqRx[i].toByte())
                } else {
                    byteOutputStream.put(0.toByte())
                }
            }

            return byteOutputStream.array()
        }

        fun createResetCMD(): ByteArray {
            return byteArrayOf(CMD_RESET_FACT.toByte())
        }

    }

    init {

        // Rejected outright because there is no command byte to dispatch on.
        if (bytes.isEmpty()) {
            Timber.e("Invalid radio command! call with zero bytes.")
            throw IllegalArgumentException("Invalid stream for radio object!")
        }

        // toInt sign-extends, so first bytes from 0x80 to 0xFF become negative and fall through to
        // UNKNOWN.
        type = when (bytes[0].toInt()) {
            CMD_CONFIG -> validateConfigStatus(bytes)
            CMD_TRANS_STAT -> validateTransmitStatus(bytes)
            CMD_GET_POWER -> validatePowerStatus(bytes)
            else -> RadioMessageType.UNKNOWN
        }

        // Logging is the only reaction here; construction still succeeds.
        if (type === RadioMessageType.INVALID || type === RadioMessageType.UNKNOWN) {
            Timber.e("Unknown radio command received!")
        }
    }

    private fun validateTransmitStatus(stream: ByteArray): RadioMessageType {
        if (stream.size != LEN_CMD_TRANS) {
            Timber.e("Invalid len of radio command transmit, received!")
            return RadioMessageType.INVALID
        }
        // The signed conversion makes bytes 0x80..0xFF negative, so they fail the 0..15 check
        // along with 16..127.
        val tStat = stream[1].toInt()
        if (tStat < 0 || tStat > 15) {
            Timber.e("Invalid transmit value received!")
            return RadioMessageType.INVALID
        }
        transmitStatus = tStat
        return RadioMessageType.TRANSMIT_STATUS
    }

    private fun validatePowerStatus(stream: ByteArray): RadioMessageType {
        if (stream.size != LEN_CMD_POWER) {
            Timber.e("Invalid len of radio command power, received!")
            return RadioMessageType.INVALID
        }
        val power = stream[1].toInt()

        if (power != ENABLE && power != DISABLE) {
            Timber.e("Invalid power value received!")
            return RadioMessageType.INVALID
        }

        isPowerON = power == ENABLE
        return RadioMessageType.POWER
    }

    /**
     * Checks and assigns fields in frame order. Fields set before a later check fails keep their
     * new values even though the result is INVALID.
     */
    private fun validateConfigStatus(stream: ByteArray): RadioMessageType {
        if (stream.size != LEN_CMD_CONFIG) {
            Timber.e("Invalid radio CONFIG command received!")
            return RadioMessageType.INVALID
        }

        fecStatus = when (stream[1].toInt()) {
            ENABLE -> true
            DISABLE -> false
            else -> {
                Timber.e("Invalid FEC value received!")
                return RadioMessageType.INVALID
            }
        }

        // Stored before the range check, so an out-of-range protocol remains in radioProtocol when
        // INVALID is returned.
        radioProtocol = stream[2].toInt()

        if (radioProtocol < 0 || radioProtocol > 5) {
            return RadioMessageType.INVALID
        }

        isRepeatMode = when (stream[3].toInt()) {
            ENABLE -> true
            DISABLE -> false
            else -> {
                Timber.e("Invalid repeat mode value received!")
                return RadioMessageType.INVALID
            }
        }

        val chSpacing = stream[4].toInt()

        if (chSpacing != SPACING_12 && chSpacing != SPACING_25) {
            Timber.e("Invalid channel spacing value received!")
            return RadioMessageType.INVALID
        }

        channelSpacing = chSpacing

        // Frequencies are NUL-padded ASCII fields of 11 bytes each
        var freqStr = String(stream.copyOfRange(5, 16), StandardCharsets.US_ASCII)
        // Keeps the text before the first NUL: "433.125\0\0\0\0" gives "433.125", a field with no
        // NUL keeps all 11 chars, and a leading NUL gives "".
        channelFreqTx = freqStr.split("\u0000".toRegex()).toTypedArray()[0]
        freqStr = String(stream.copyOfRange(16, 27), StandardCharsets.US_ASCII)
        channelFreqRx = freqStr.split("\u0000".toRegex()).toTypedArray()[0]
        return RadioMessageType.CONFIG
    }
}
