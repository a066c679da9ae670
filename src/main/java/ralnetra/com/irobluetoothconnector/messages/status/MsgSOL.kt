package ralnetra.com.irobluetoothconnector.messages.status

import java.nio.ByteBuffer

/**
 * Reads 25 of the 32 bytes: header, 6 skipped, double, two single bytes, four shorts.
 */
class MsgSOL(packet: ByteBuffer) : StatusMsg(66) {
    val gpsTimeOfWeek: Double
    val navMode: Int
    val gpsWeek: Int
    val numSatsTracked: Int
    val numSatsUsed: Int
    val ageOfDiff: Int

    init {
        val bufferSize = packet.limit()
        if (bufferSize != SOL_SIZE)
            throw IllegalArgumentException("Buffer size not equal to size of this message.")
        //skip the header byte
        packet.get()

        // skip three unused 16-bit fields
        packet.short
        packet.short
        packet.short

        gpsTimeOfWeek = packet.double
        // Masking gives 0..255 instead of a negative value for bytes at or above 0x80.
        navMode = packet.get().toInt() and 0xff   // read as unsigned
        // This byte is skipped, which keeps the shorts that follow at their offsets.
        packet.get()
        // Unsigned read, so 0xFFFF gives 65535 rather than -1.
        gpsWeek = packet.short.toInt() and 0xffff    // read as unsigned
        numSatsTracked = packet.short.toInt() and 0xffff    // read as unsigned
        numSatsUsed = packet.short.toInt() and 0xffff    // read as unsigned
        ageOfDiff = packet.short.toInt() and 0xffff    // read as unsigned
    }

    companion object {
        private const val SOL_SIZE = 32
    }
}
