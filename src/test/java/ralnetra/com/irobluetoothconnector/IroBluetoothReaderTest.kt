/*
 * Feeds hand-built receiver frames through IroBluetoothReader and collects what reaches its
 * listener. Status, command-reply and device-status messages are kept in lists, and the other
 * callbacks are ignored. frame() builds each frame as the ASCII header Ray~>, a type byte, a
 * little-endian 16-bit length, the payload, a 16-bit sum of every byte before it, then CR LF.
 * read() gives the reader at most 16 bytes per read, so frames arrive split across reads.
 */
package ralnetra.com.irobluetoothconnector

import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ralnetra.com.irobluetoothconnector.messages.MsgGeneralResponse
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.devstat.AntennaTypes
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.logging.MsgLogging
import ralnetra.com.irobluetoothconnector.messages.nmea.MsgNMEA
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgDOP
import ralnetra.com.irobluetoothconnector.messages.status.MsgPosition
import ralnetra.com.irobluetoothconnector.messages.status.MsgSatellite
import ralnetra.com.irobluetoothconnector.messages.status.StatusMsg

class IroBluetoothReaderTest {

    private val statuses = mutableListOf<StatusMsg>()
    private val replies = mutableListOf<RayCmdResponse>()
    private val deviceStatuses = mutableListOf<IroDeviceStatus>()

    private val listener = object : IroBluetoothReader.OnMessageReceived {
        override fun onNMEAReceived(nmea: MsgNMEA) {}
        override fun onMsgReceived(msg: StatusMsg) { statuses.add(msg) }
        override fun onOperationDataReceived(config: OperationConfig) {}
        override fun onRTKReceived(rtkStat: MsgRTK) {}
        override fun onCommandResponseReceived(response: RayCmdResponse) { replies.add(response) }
        override fun onIroDeviceStatusReceived(status: IroDeviceStatus) { deviceStatuses.add(status) }
        override fun onDataLoggingReceived(logging: MsgLogging) {}
    }

    private fun le(size: Int): ByteBuffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

    private fun frame(type: Int, data: ByteArray): ByteArray {
        // The size is the payload plus 12: 5 header bytes, 1 type byte, 2 length bytes, 2 checksum
        // bytes, then CR and LF.
        val b = le(data.size + 12).put("Ray~>".toByteArray()).put(type.toByte()).putShort(data.size.toShort()).put(data)
        // Sums the first data.size + 8 bytes as unsigned values, which covers the header, type,
        // length and payload. putShort keeps the low 16 bits; a 20-byte payload, for example, sums
        // its first 28 bytes.
        val sum = (0 until data.size + 8).sumOf { b.array()[it].toInt() and 0xff }
        return b.putShort(sum.toShort()).put(13).put(10).array()
    }

    // The receiver streams without pause, so the reader sees the bytes in small chunks.
    private fun read(bytes: ByteArray) {
        val chunks = object : ByteArrayInputStream(bytes) {
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 16))
            // available() reports 0 throughout, so nothing looks buffered ahead of a read.
            override fun available() = 0
        }
        // The assertions follow read() directly, so they rely on startParsing having handled every
        // byte by the time it returns.
        IroBluetoothReader(chunks, listener, object : IroBluetoothReader.OnGeneralResponseReceived {
            override fun onGenResponseReceived(msg: MsgGeneralResponse) {}
        }).startParsing()
    }

    /**
     * The position payload is 32 bytes: a first byte 0x40, a zero byte and three zero shorts (8
     * bytes), then latitude, longitude and height as doubles (24 bytes). The first byte (0x40
     * here, 0x3D and 0x3B below) is what differs between the three type-0 status payloads.
     */
    private val position = frame(0, le(32).put(0x40).put(0).putShort(0).putShort(0).putShort(0)
        .putDouble(35.7).putDouble(51.4).putDouble(1200.5).array())

    @Test
    fun statusFramesAndJsonReplyReachTheListener() {
        // The DOP payload is 4 bytes plus four floats, 20 in all. The test expects hdop from the
        // second float, 0.9.
        val dop = le(20).put(0x3D).put(0).putShort(0).putFloat(1.5f).putFloat(0.9f).putFloat(1.2f).putFloat(0.8f).array()
        // The satellite payload is 0x3B, a count of 2, then two 20-byte records of four bytes, two
        // shorts and three floats: 2 + 40 = 42. The two records are expected to count as one GPS
        // and one GLONASS satellite, and the second record's azimuth is 250.
        val sats = le(42).put(0x3B).put(2)
            .put(0).put(0).put(12).put(0).putShort(45).putShort(120).putFloat(44f).putFloat(40f).putFloat(0f)
            .put(0).put(2).put(7).put(0).putShort(30).putShort(250).putFloat(38f).putFloat(0f).putFloat(0f).array()
        // A type-2 frame carries a JSON reply. Its res, type, req and msg fields are expected as
        // isSuccess, VERSION, GET and the message text.
        val json = """{"res":"success","type":"version","req":"get","msg":"1.2.3"}""".toByteArray()

        // All four frames come in one stream, so with 16-byte reads several of them straddle
        // reads.
        read(position + frame(0, dop) + frame(0, sats) + frame(2, json))

        // Statuses are expected in the order their frames were sent.
        val pos = statuses[0] as MsgPosition
        assertEquals(35.7, pos.latitude, 0.0)
        assertEquals(51.4, pos.longitude, 0.0)
        assertEquals(1200.5, pos.height, 0.0)
        assertEquals(0.9f, (statuses[1] as MsgDOP).hdop)
        val satellites = statuses[2] as MsgSatellite
        assertEquals(1, satellites.gpsCount)
        assertEquals(1, satellites.gloCount)
        assertEquals(250, satellites.satelliteArray[1].azimuth)
        val reply = replies.single()
        assertTrue(reply.isSuccess)
        assertEquals(RayCommandType.VERSION, reply.cmdType)
        assertEquals(RayRequestType.GET, reply.reqType)
        assertEquals("1.2.3", reply.message)
    }

    @Test
    fun frameWithBadChecksumOrNoiseIsSkippedAndTheNextIsRead() {
        // The last 4 bytes are the checksum's low byte, its high byte, CR and LF. Bumping it[size
        // - 4] therefore breaks only the sum.
        val broken = position.copyOf().also { it[it.size - 4]++ }
        // Five bytes of noise, then the broken frame, then a good one: only the good one may be
        // delivered.
        read("noise".toByteArray() + broken + position)

        assertEquals(1, statuses.size)
        assertEquals(35.7, (statuses[0] as MsgPosition).latitude, 0.0)
    }

    @Test
    fun serialFillingItsWholeFieldIsKept() {
        // The serial is 32 characters, so it fills its field with no NUL after it.
        val serial = "R4A00123456789012345678901234567"
        // The payload is 4 bytes plus seven floats (32 bytes), then the 32-byte serial and 8 more
        // ASCII bytes, 72 in all. The remaining 56 bytes stay zero.
        val devStat = le(128).put(0).put(0).putShort(0).putFloat(0.5f).putFloat(30f).putFloat(7.4f).putFloat(80f)
            .putFloat(0f).putFloat(0f).putFloat(0f).put(serial.toByteArray()).put("41200230".toByteArray()).array()
        read(frame(12, devStat))

        assertEquals(serial, deviceStatuses.single().serial)
        assertEquals(AntennaTypes.RAYMAX_R4, deviceStatuses.single().antType)
    }
}
