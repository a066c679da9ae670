/*
 * Decodes logging replies and builds logging request frames. The constructor reads a little-endian
 * buffer whose first byte picks the command, then fills a config, a status or a one-byte response
 * code. The companion writes requests in big-endian order: get config, set config, get status,
 * start log and stop log. Each request starts with the command byte that the matching reply echoes
 * back.
 */
package ralnetra.com.irobluetoothconnector.messages.logging

import java.nio.ByteBuffer
import java.nio.ByteOrder
import ralnetra.com.irobluetoothconnector.messages.logging.IroStorageHandlingMode.OVERWRITE
import ralnetra.com.irobluetoothconnector.messages.logging.IroStorageHandlingMode.STOP
import timber.log.Timber

/**
 * All parsing runs in init, and type decides which result is filled; the others stay 0 or null.
 */
class MsgLogging internal constructor(bytes: ByteArray) {

    val type: Int
    /**
     * This stays 0 for config and status replies, so isSuccess is true for them.
     */
    var responseCode: Int = 0
    var iroConfig: IroConfig? = null
        private set
    var iroStatus: IroStatus? = null
        private set

    val isSuccess: Boolean
        get() = responseCode == 0

    init {
        if (bytes.isNotEmpty()) {
            val bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            type = bb.get().toInt()
            when (type) {
                CMD_GET_CONF -> parsForConfig(bb)
                // These replies carry only a result byte, and any nonzero value makes isSuccess
                // false.
                CMD_SET_CONF, CMD_START_LOG, CMD_STOP_LOG -> responseCode = bb.get().toInt()
                CMD_GET_STAT -> parsForStatus(bb)
                else -> {
                    // An unknown command byte makes construction fail rather than yield a partial
                    // object.
                    Timber.w("Unknown logging command received!")
                    throw IllegalArgumentException("Invalid stream for logging object!")
                }
            }
        } else {
            Timber.w("Invalid data logging command! call with null value.")
            throw IllegalArgumentException("Null stream for logging object!")
        }
    }

    /**
     * The status layout after the type byte is: enable byte, one skipped byte, two skipped bytes,
     * int epoch, float antenna height, a skipped int, long index, a skipped double, then a 32-byte
     * name. That is 64 bytes, and fewer throws a BufferUnderflowException.
     */
    private fun parsForStatus(packet: ByteBuffer) {
        val isEnable = packet.get().toInt() != 0
        packet.get()
        packet.short
        val epoch = packet.int
        val antHeight = packet.float
        packet.getInt()
        val index = packet.getLong()
        packet.getDouble()

        val nameBytes = ByteArray(32)
        packet.get(nameBytes, 0, nameBytes.size)

        // i ends at the first zero byte, so it becomes the name length; bytes "ab" followed by a
        // zero give i = 2 and the name "ab".
        var i = 0
        while (i < nameBytes.size) {
            if (nameBytes[i].toInt() == 0) {
                break
            }
            i++
        }
        // Without a terminating zero the name is taken as empty
        if (i == nameBytes.size) {
            i = 0
        }

        val name = String(nameBytes, 0, i, Charsets.UTF_8)

        iroStatus = IroStatus(isEnable, epoch, antHeight, index, name)
    }

    /**
     * The config layout is: log type byte, storage mode byte, short split threshold, int storage
     * threshold, float rate and an optional SD card byte. Unknown type or mode codes throw.
     */
    private fun parsForConfig(packet: ByteBuffer) {

        val logType: IroLogType = when (packet.get().toInt()) {
            LOG_DISABLE -> IroLogType.DISABLE
            LOG_STATIC -> IroLogType.STATIC
            LOG_KINEMATIC -> IroLogType.STATIC_KINEMATIC
            else -> throw IllegalArgumentException("ERROR: invalid log type received in MsgLogging config parser")
        }

        val mode: IroStorageHandlingMode = when (packet.get().toInt()) {
            STORAGE_HANDLING_OVERWRITE -> IroStorageHandlingMode.OVERWRITE
            STORAGE_HANDLING_STOP -> IroStorageHandlingMode.STOP
            else -> throw IllegalArgumentException("ERROR: invalid storage handling type received in MsgLogging config parser")
        }

        val splitThreshold = packet.getShort()
        val storageThreshold = packet.int
        val rate = packet.getFloat()
        // If the payload ends before this byte, the underflow is caught and the flag is null; any
        // value other than 1 reads as false.
        val isSDCard: Boolean? = try {
            packet.get().toInt() == 1
        } catch (e: Exception) {
            null
        }

        iroConfig = IroConfig(logType, splitThreshold.toInt(), rate, mode, storageThreshold, isSDCard)
    }

    data class IroConfig(val logType: IroLogType,
                         val splitThreshold: Int,
                         val rate: Float,
                         val storageMode: IroStorageHandlingMode,
                         val storageThreshold: Int,
                         val isSDCard: Boolean?
    )

    data class IroStatus(
            val isEnable: Boolean,
            val epoch: Int,
            val antH: Float,
            val index: Long,
            val name: String
    )

    companion object {
        const val CMD_GET_CONF = 0
        const val CMD_SET_CONF = 1
        const val CMD_GET_STAT = 2
        const val CMD_START_LOG = 3
        const val CMD_STOP_LOG = 4
        const val CMD_CLOSE_LOG = 5

        const val LOG_DISABLE = 0
        const val LOG_STATIC = 1
        const val LOG_KINEMATIC = 2

        const val STORAGE_HANDLING_STOP = 1
        const val STORAGE_HANDLING_OVERWRITE = 0

        /**
         * 45 bytes hold the command (1), height (4) and index (8), leaving 32 for the name and its
         * zero. A name whose bytes exceed 31 overflows the buffer, which is caught and returns
         * null. Unused trailing bytes stay zero.
         */
        fun createStartLogRequest(uniqueIndex: Long, name: String, antHeight: Float): ByteArray? {
            return try {

                val req = ByteArray(45)
                val bb = ByteBuffer.wrap(req).order(ByteOrder.BIG_ENDIAN)
                bb.put(CMD_START_LOG.toByte())
                bb.putFloat(antHeight)
                bb.putLong(uniqueIndex)
                bb.put(name.toByteArray())
                bb.put(0x00.toByte())
                req
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        }

        fun createStopLogRequest(lat: Double, lon: Double, height: Double): ByteArray? {
            return try {
                // 25 bytes are exactly the command byte plus three 8-byte doubles.
                val req = ByteArray(25)
                val bb = ByteBuffer.wrap(req).order(ByteOrder.BIG_ENDIAN)
                bb.put(CMD_STOP_LOG.toByte())
                bb.putDouble(lat)
                bb.putDouble(lon)
                bb.putDouble(height)
                req
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        }

        fun crateSetConfigRequest(
                rate: Float,
                logMode: Int,
                splitThreshold: Int,
                mode: IroStorageHandlingMode,
                threshold: Int,
                isSDCard: Boolean?
        ): ByteArray? {

            // The negated test also rejects NaN, because every comparison with NaN is false.
            if (!(rate >= 0.2))
                throw IllegalArgumentException("Invalid logging rate selected!")

            // These checks throw before the try, so invalid arguments raise an exception instead
            // of returning null.
            if (threshold < 1)
                throw IllegalArgumentException("Invalid threshold selected!")

            if (logMode != LOG_DISABLE && logMode != LOG_KINEMATIC && logMode != LOG_STATIC)
                throw IllegalArgumentException("Invalid logging mode selected!")

            if (mode != STOP && mode != OVERWRITE)
                throw IllegalArgumentException("Invalid storage handling mode selected!")
            return try {
                // The frame is command (1), rate (4), mode (1), split (2), threshold (4) and
                // storage byte (1), which is 13 bytes; the 14th is the SD flag.
                val req = ByteArray(14)
                val bb = ByteBuffer.wrap(req).order(ByteOrder.BIG_ENDIAN)
                bb.put(CMD_SET_CONF.toByte())
                bb.putFloat(rate)
                bb.put(logMode.toByte())
                // The split threshold is truncated to 16 bits, so 70000 is sent as 4464.
                bb.putShort(splitThreshold.toShort())
                bb.putInt(threshold)
                if (mode == STOP)
                    bb.put(STORAGE_HANDLING_STOP.toByte())
                else if (mode == OVERWRITE)
                    bb.put(STORAGE_HANDLING_OVERWRITE.toByte())
                // When isSDCard is null or false, the last byte keeps its zero default.
                if (isSDCard == true)
                    bb.put(0x01.toByte())
                req
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        }


        /**
         * This is a one-byte query whose reply is decoded by parsForConfig.
         */
        fun crateConfigRequest(): ByteArray {
            return byteArrayOf(CMD_GET_CONF.toByte())
        }

        /**
         * This is a one-byte query whose reply is decoded by parsForStatus.
         */
        fun crateGetStatRequest(): ByteArray {
            return byteArrayOf(CMD_GET_STAT.toByte())
        }
    }
}
