/*
 * Reads framed packets from a byte stream, checks them and passes each decoded message to the
 * listener registered for its type. startParsing runs a blocking read loop: each chunk read is
 * appended to a 64 KiB buffer whose unconsumed bytes lie between startPointer and endPointer, and
 * parser then takes every complete frame from the front. A frame is the header "Ray~>", a type
 * byte, a little-endian 16-bit data length, the data, a 16-bit checksum and two trailing bytes,
 * which is the layout IroBluetoothWriter.packAndWrite produces. When the header or checksum fails,
 * findPacket skips ahead to the next header. The speed getter reports bytes per second counted by
 * the loop since the previous call.
 */
package ralnetra.com.irobluetoothconnector

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicLong

import ralnetra.com.irobluetoothconnector.messages.MessageParser
import ralnetra.com.irobluetoothconnector.messages.MsgGeneralResponse
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.devstat.MsgDevStat
import ralnetra.com.irobluetoothconnector.messages.geo.MsgGeoStream
import ralnetra.com.irobluetoothconnector.messages.geo.OnGeoStream
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripData
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripEvent
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripSourceTable
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgSIMStatus
import ralnetra.com.irobluetoothconnector.messages.gsm.OnNtripReceived
import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.logging.MsgLogging
import ralnetra.com.irobluetoothconnector.messages.nmea.MsgNMEA
import ralnetra.com.irobluetoothconnector.messages.oper.MsgOperation
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.radio.MsgRadio
import ralnetra.com.irobluetoothconnector.messages.radio.OnRadioMessageReceived
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConfig
import ralnetra.com.irobluetoothconnector.messages.radio.RadioMessageType
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.StatusMsg
import ralnetra.com.irobluetoothconnector.messages.tilt.MsgTilt
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltResponseType
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues
import ralnetra.com.irobluetoothconnector.messages.update.MsgUpdate
import ralnetra.com.irobluetoothconnector.messages.update.OnUpdateMessageReceived

import timber.log.Timber

/**
 * The constructor wraps the given stream in a BufferedInputStream. The two required listeners take
 * most message types and general responses (type 14); the optional listeners below are set through
 * chained setters.
 */
class IroBluetoothReader(
    inputStream: InputStream,
    val listener: OnMessageReceived, val response: OnGeneralResponseReceived
) {
    private var radioListener: OnRadioMessageReceived? = null
    private var tiltListener: OnTiltMessageReceived? = null
    private var licenseListener: OnLicenseMessageReceived? = null
    private var ntripListener: OnNtripReceived? = null
    private var updateListener: OnUpdateMessageReceived? = null
    private var getStreamListener: OnGeoStream? = null
    private val inputStream: BufferedInputStream = BufferedInputStream(inputStream)

    /**
     * Holds received bytes; only the range from startPointer up to, but not including, endPointer
     * is still unparsed.
     */
    private val buffer: ByteArray = ByteArray(BLT_BufferSize)
    private var startPointer: Int = 0
    private var endPointer: Int = 0

    /**
     * Each setter returns this so calls can be chained; message types whose listener is still null
     * are parsed and then dropped, or not parsed at all for radio and tilt.
     */
    fun setRadioListener(radioListener: OnRadioMessageReceived): IroBluetoothReader {
        this.radioListener = radioListener
        return this
    }

    fun setTiltListener(tiltListener: OnTiltMessageReceived): IroBluetoothReader {
        this.tiltListener = tiltListener
        return this
    }

    fun setLicenseListener(listener: OnLicenseMessageReceived): IroBluetoothReader {
        licenseListener = listener
        return this
    }

    fun setNtripListener(listener: OnNtripReceived): IroBluetoothReader {
        this.ntripListener = listener
        return this
    }

    fun setUpdateListener(listener: OnUpdateMessageReceived): IroBluetoothReader {
        updateListener = listener
        return this
    }

    fun setGeoStreamListener(listener: OnGeoStream): IroBluetoothReader {
        this.getStreamListener = listener
        return this
    }

    /**
     * Atomics so the speed getter can run on a thread other than the read loop.
     */
    private val byteCounter: AtomicLong = AtomicLong()
    private val lastTime: AtomicLong = AtomicLong()
    @Volatile
    private var isRunning: Boolean = true
    /**
     * Blocks the calling thread until stop is called, the stream ends or a read fails; buffSize is
     * the chunk size for each read call.
     */
    fun startParsing(buffSize: Int = 128) {
        lastTime.set(System.currentTimeMillis())
        byteCounter.set(1)
        isRunning = true
        run(buffSize)
    }


    private fun run(bufferSize: Int) {
        val buf = ByteArray(bufferSize)
        try {
            // isRunning is checked only between reads, so after stop the loop exits once the
            // current blocking read returns.
            while (isRunning) {

                val read = inputStream.read(buf)
                // End of stream is turned into an exception so that the outer catch ends the loop.
                if (read == -1) throw IOException("if there is no more data because the end of the stream has been reached.")
                if (read == 0)
                    continue

                byteCounter.getAndAdd(read.toLong())
                // If the unparsed bytes plus the new chunk can't fit in 65536 bytes, both the
                // buffered bytes and this chunk are discarded.
                if ((endPointer - startPointer) + read > BLT_BufferSize) { //Buffer exceed
                    Timber.e("Bluetooth buffer size is less than serial reader buffer, all data ignored!!!" + "start:" + startPointer + " end:" + endPointer + " len:" + read)
                    startPointer = 0
                    endPointer = 0
                    continue
                }
                // When the chunk would run past the array end, the unparsed bytes are first moved
                // to index 0. Example: start 60000, end 65500, read 100 gives 65600 ≥ 65536, so
                // 5500 bytes move to the front, end becomes 5500 and then 5600 after the append.
                if (endPointer + read >= BLT_BufferSize) {//Buffer exceed
                    System.arraycopy(
                        buffer,
                        startPointer,
                        buffer,
                        0,
                        endPointer - startPointer
                    )
                    endPointer -= startPointer
                    startPointer = 0
                }
                System.arraycopy(buf, 0, buffer, endPointer, read)
                endPointer += read
                try {
                    parser()
                } catch (e: Exception) {
                    // Logs the position and the type and length bytes of the frame at startPointer
                    // to help trace the parse failure; the loop then keeps reading.
                    Timber.d(
                        " startPointer:"
                                + startPointer + " endPointer:"
                                + endPointer + " type:"
                                + buffer[startPointer + 5] + " len1:"
                                + buffer[startPointer + 6] + " len2:"
                                + buffer[startPointer + 7]
                    )
                    Timber.e(e)
                }

            }

        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Each read resets the counter to 1 and the timestamp, so the next call covers only the time
     * since this one. Example: counter 5001 over 1000 ms gives 5001 × 1000 / 1000 = 5001.0 bytes
     * per second.
     */
    val speed: Double
        get() {
            // Adding 1 ms keeps the elapsed time above zero when two calls happen within the same
            // millisecond.
            val now_t: Long = System.currentTimeMillis() + 1
            val byte: Long = byteCounter.get()
            val last_t: Long = lastTime.get()
            var speed = 0.0
            if (now_t - last_t > 0)
                speed = (byte * 1000).toDouble() / (now_t - last_t)
            lastTime.set(now_t)
            byteCounter.set(1)
            return speed
        }


    private fun parser() {

        if (startPointer > endPointer) {
            Timber.e("Found bug in BLT parser")
            return
        }
        // An empty range is reset to zero so later appends start at the array front and rarely
        // need the compaction step.
        if (startPointer == endPointer) {
            startPointer = 0
            endPointer = 0
            return
        }
        // Waits until at least 12 bytes are buffered before looking at a header.
        if ((endPointer - startPointer) < 12)// min size of one packet size is 12
            return

        // Bytes 0–4 must spell "Ray~>". Otherwise findPacket moves startPointer to the next
        // header, and parsing resumes only after the next read.
        if (!(buffer[startPointer] == 'R'.code.toByte() && buffer[startPointer + 1] == 'a'.code.toByte()
                    && buffer[startPointer + 2] == 'y'.code.toByte() && buffer[startPointer + 3] == '~'.code.toByte() && buffer[startPointer + 4] == '>'.code.toByte())
        ) { // check header part of packet
            Timber.e("Invalid BLT data received")
            findPacket()
            return
        }

        // Absolute gets below use array indexes, which is why startPointer is added to each
        // offset; the limit is endPointer, so reads past the buffered data throw.
        val wrapped: ByteBuffer = ByteBuffer.wrap(
            buffer, startPointer,
            (endPointer - startPointer)
        ).order(
            ByteOrder.LITTLE_ENDIAN
        )
        // getChar reads bytes 5 and 6 in little-endian order; keeping only the low byte leaves
        // byte 5, the type.
        val type: Byte = wrapped.getChar(startPointer + 5).code.toByte()
        // Length is unsigned little-endian from bytes 6 and 7, for example 0x10, 0x01 gives 272.
        var dataLen: Int = wrapped.getShort(startPointer + 6).toInt() and 0xffff

        // 65524 plus the 12 framing bytes equals the buffer size. Larger values are treated as a
        // 13-byte frame, and if its checksum doesn't match, the mismatch path below moves past
        // this header without logging.
        if (dataLen > 65524) {
            Timber.e("Packet length is too large or wrong value, packet ignored! type:$type size:$dataLen")
            dataLen = 1
        }

        // 12 framing bytes: 5 header, 1 type, 2 length, 2 checksum and 2 trailing bytes.
        val packetLen: Int = dataLen + 12
        if ((endPointer - startPointer) < packetLen)//at least one packet not received completely
            return
        // Sum of unsigned bytes cut to 16 bits. Example: "Ray~>" sums to 488; type 3, length 2,0
        // and data 0x10,0x20 give 541 = 0x021D, stored as 0x1D then 0x02.
        val check: Short = calcCheckSum(buffer, startPointer, dataLen + 8) //header, type and length (8 bytes) plus data

        val checkSum = wrapped.getShort(startPointer + dataLen + 8)
        if (check != checkSum) {//invalid BLT_CheckSum found
            if (dataLen != 1)
                Timber.e("Invalid BLT_CheckSum received!!! type:" + type + " dataLen:" + packetLen)
            // Stepping one byte first stops findPacket from matching the same rejected header
            // again.
            startPointer++
            findPacket()
            return
        }


        // The data is copied out, so handlers keep their own array even after the buffer is
        // shifted or overwritten; a handler exception is logged and the frame is still consumed.
        try {
            handelMsg(
                buffer.copyOfRange(
                    startPointer + 8,
                    startPointer + 8 + dataLen
                ), type
            )
        } catch (e: Exception) {
            Timber.e(e)
        }
        // Skips the whole frame, including the trailing two bytes, which are not checked, then
        // recurses to handle any further complete frames already buffered.
        startPointer += packetLen
        parser()

    }


    /**
     * Chooses a decoder by the type byte. Type 1 is accepted and ignored; unknown types are only
     * logged.
     */
    private fun handelMsg(bytes: ByteArray, type: Byte) {

        when (type.toInt()) {
            1 -> {

            }
            0 -> {

                // The parse result may be null, in which case nothing is reported.
                val msg = MessageParser(bytes).parse()
                if (msg != null)
                    listener.onMsgReceived(msg)

            }
            3 -> {
                val nmea = MsgNMEA(bytes).create()
                if (null != nmea)
                    listener.onNMEAReceived(nmea)
            }
            5 -> {
                val tiltMsg = MsgTilt(bytes).create()
                if (tiltMsg != null)
                    handelTiltMessage(tiltMsg)
            }
            6 -> {
                handelRadioMessage(bytes)
            }
            7 -> {
                listener.onDataLoggingReceived(MsgLogging(bytes))
            }
            8 -> {
                val msgOp = MsgOperation(bytes)
                listener.onOperationDataReceived(msgOp.config)
            }
            9 -> {
                val stat = MsgRTK(bytes).parse()
                if (stat != null)
                    listener.onRTKReceived(stat)
            }
            14 -> {

                val msg = MsgGeneralResponse(bytes)
                this.response.onGenResponseReceived(msg)

            }
            10 -> {
                val msg = MsgLicense(bytes)
                licenseListener?.onLicenseReceived(msg)
            }
            2 -> {
                listener.onCommandResponseReceived(RayCmdResponse(bytes))
            }
            12 -> {
                val devStatMessage = MsgDevStat(bytes)
                listener.onIroDeviceStatusReceived(devStatMessage.status)
            }
            20 -> {
                val msgSIM = MsgSIMStatus(bytes)
                ntripListener?.onSimStatus(msgSIM)
            }

            19 -> {
                val msgNtripData = MsgNtripData(bytes)
                ntripListener?.onNtripData(msgNtripData)
            }

            17 -> {
                val msgNtripFeedback = MsgNtripEvent(bytes)
                ntripListener?.onNtripEvent(msgNtripFeedback)
            }

            16 -> {
                val msgNtripFeedback = MsgNtripSourceTable(bytes)
                ntripListener?.onSourceTable(msgNtripFeedback)
            }

            25 -> {
                val msgUpdate = MsgUpdate(bytes)
                if (updateListener != null)
                    updateListener!!.onUpdateStatus(msgUpdate)
            }

            33 -> {
                // Only the geo stream decoder receives a little-endian ByteBuffer instead of the
                // raw array.
                val wrapped: ByteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                val msgGEOStream = MsgGeoStream(wrapped)
                if (getStreamListener != null)
                    getStreamListener!!.onGeoStreamReceived(msgGEOStream)
            }

            else -> {
                Timber.e("Unknown BLT message type received!!!")
            }
        }

    }

    /**
     * Without a tilt listener, the message is still parsed but not passed on.
     */
    private fun handelTiltMessage(tilt: MsgTilt) {
        if (tiltListener == null)
            return
        when (tilt.type) {
            // A response reports the success flag only while tilt is enabled; otherwise the
            // disable callback is called.
            TiltResponseType.RESPONSE -> if (tilt.isEnable)
                tiltListener?.onTiltCmdResponseReceived(tilt.isSuccess)
            else
                tiltListener?.onTiltIsDisable()
            TiltResponseType.STATUS -> tiltListener?.onTiltStatusReceived(
                tilt.isValid,
                tilt.initializeStat,
                tilt.calibrationStat, tilt.antennaHeight, tilt.errorCode
            )
            TiltResponseType.VALUES -> {
                val tiltValues: TiltValues? = tilt.tiltValues
                if (tiltValues != null)
                    tiltListener?.onTiltDataReceived(tiltValues)
            }
            else ->
                Timber.e("Unknown TILT message type found in bluetooth reader!")
        }

    }

    /**
     * Returns before parsing when no radio listener is set.
     */
    private fun handelRadioMessage(bytes: ByteArray) {
        if (radioListener == null)
            return
        val msg = MsgRadio(bytes)
        when (msg.type) {
            RadioMessageType.POWER ->
                radioListener!!.onRadioPowerReceived(msg.isPowerON)
            RadioMessageType.TRANSMIT_STATUS ->
                radioListener!!.onRadioStatusReceived(msg.transmitStatus)
            RadioMessageType.CONFIG ->
                radioListener!!.onRadioConfigReceived(
                    RadioConfig(
                        msg.fecStatus,
                        msg.radioProtocol, msg.isRepeatMode, msg.channelSpacing,
                        msg.channelFreqTx, msg.channelFreqRx
                    )
                )
            else ->
                Timber.e("Unknown RADIO message type found in bluetooth reader!")
        }
    }

    /***
     * return CheckSum of buffer
     */
    private fun calcCheckSum(data: ByteArray, start: Int, len: Int): Short {
        var result = 0
        for (i in 0 until len) {
            result += data[start + i].toInt() and 0xFF
        }
        return result.toShort()
    }

    /**
     * Scans at most size − 5 positions. If no header is found, startPointer stops 5 bytes before
     * the end, keeping a possibly partial header. Example: 20 bytes buffered gives 15 steps,
     * leaving 5 bytes.
     */
    private fun findPacket() {
        val size: Int = (endPointer - startPointer)
        for (i in 0 until size - 5) {
            if (buffer[startPointer] == 'R'.code.toByte() && buffer[startPointer + 1] == 'a'.code.toByte() && buffer[startPointer + 2] == 'y'.code.toByte() && buffer[startPointer + 3] == '~'.code.toByte() && buffer[startPointer + 4] == '>'.code.toByte())
                return
            startPointer++
        }
    }

    /**
     * Only clears the flag; the loop ends after its current read returns.
     */
    fun stop() {
        isRunning = false
    }


    /**
     * Receives every message type that has no optional listener, apart from general responses.
     */
    interface OnMessageReceived {
        fun onNMEAReceived(nmea: MsgNMEA)
        fun onMsgReceived(msg: StatusMsg)
        fun onOperationDataReceived(config: OperationConfig)
        fun onRTKReceived(rtkStat: MsgRTK)
        fun onCommandResponseReceived(response: RayCmdResponse)
        fun onIroDeviceStatusReceived(status: IroDeviceStatus)
        fun onDataLoggingReceived(logging: MsgLogging)
    }


    interface OnGeneralResponseReceived {
        fun onGenResponseReceived(msg: MsgGeneralResponse)
    }

    companion object {
        /**
         * Also the largest frame accepted: 65524 data bytes plus 12.
         */
        const val BLT_BufferSize = 65536 //64KBYTE
    }

}
