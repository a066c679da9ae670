/*
 * Builds the byte commands that configure and query the receiver's serial port output. The
 * configuration is a fixed 133-byte little-endian packet: an on flag byte, an int baud rate, then
 * a NUL-terminated list of NMEA sentences with their rates.
 */
package ralnetra.com.irobluetoothconnector.messages.serialport

import java.nio.ByteBuffer
import java.nio.ByteOrder

object MsgSerialPort {

    fun createSerialPortMessage(isOn: Boolean, baudRate: Int, messages: HashMap<NMEAMsgType, Int>): ByteArray {

        val packetSize = 133
        val msgArray = ByteArray(packetSize)
        val wrapped = ByteBuffer.wrap(msgArray).order(ByteOrder.LITTLE_ENDIAN)
        wrapped.put(if (isOn) 1 else 0)
        wrapped.putInt(baudRate)

        // create a string for messages in this format
        // gpgga,8.0:gprmc,13.0:gpzda,2.0
        var stringMessages: String = ""
        // Order follows HashMap iteration. {GPGGA=1} yields "gpgga,1.0", and an empty map yields
        // empty text.
        for ( (key, value) in messages){
            val cmdString = key.value
            val cmdFreq = value
            stringMessages = stringMessages.plus("$cmdString,$cmdFreq.0:")
        }
        stringMessages = stringMessages.removeSuffix(":")
        // Text longer than 127 bytes overflows the buffer and throws. Bytes after the NUL stay
        // zero.
        wrapped.put(stringMessages.toByteArray())
        wrapped.put(0)

        return msgArray
    }

    fun createRequestSerialPortInfo(): ByteArray {
        // The query is plain text with no terminator.
        return "get status output".toByteArray()
    }

    enum class NMEAMsgType(val value: String) {
        GPGGA("gpgga"),
        GPRMC("gprmc"),
        GPZDA("gpzda"),
        GPGST("gpgst")
    }

}
