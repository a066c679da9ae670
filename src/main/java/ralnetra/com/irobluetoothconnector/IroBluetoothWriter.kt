package ralnetra.com.irobluetoothconnector

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Objects

import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.request.RayCommand
import ralnetra.com.irobluetoothconnector.messages.command.request.RayCommandSession

class IroBluetoothWriter(output: OutputStream)  {
    private val mOutputStream: OutputStream

    init {
        Objects.requireNonNull(output, "output stream could not be null")
        mOutputStream = output
    }

    /**
     * Rejects empty data and ranges outside the array. Callers then return false without writing.
     */
    private fun checkInput(data: ByteArray, start: Int, len: Int): Boolean {
        return (len > 0
                && start >= 0
                && data.size >= start + len)
    }

    //return true if everything was ok and successfully send data , return false if any error happened
    fun writeCMD(cmd: RayCommand): Boolean {
        // Session commands send commandStr as UTF-8 bytes. Tilt commands go out as type 5 and all
        // others as type 2.
        return if (cmd.commandType === RayCommandType.SESSION) {
            val commandStr: String = (cmd as RayCommandSession).getCommandStr()
            val tmp: ByteArray = commandStr.toByteArray()
            writeCMD(tmp, 0, tmp.size)
        } else {
            if (cmd.commandType === RayCommandType.TILT) writeTILT(cmd.rawCommand) else writeCMD(
                cmd.rawCommand
            )
        }
    }
    //return true if everything was ok and successfully send data , return false if any error happened
    /**
     * Write Command data to Serial
     * if input "data" is string then should convert it to utf8 byte array and put it in data param
     */
    private fun writeCMD(data: ByteArray, start: Int = 0, len: Int = data.size): Boolean {
        return if ((checkInput(data, start, len))) packAndWrite(data, start, len, 2) else false
    }

    /**
     * Write encoded data to Serial
     *
     * @param data encoded data
     * @param type message type of the packet
     */
    fun writeData(data: ByteArray, type: Int): Boolean {
        return if (checkInput(data, 0, data.size)) packAndWrite(
            data,
            0,
            data.size,
            type
        ) else false
    }

    private fun writeTILT(data: ByteArray): Boolean {
        return if (checkInput(data, 0, data.size)) packAndWrite(data, 0, data.size, 5) else false
    }


    fun writeRadio(data: ByteArray): Boolean {
        return if (checkInput(data, 0, data.size)) packAndWrite(data, 0, data.size, 6) else false
    }


    fun writeRTCM(data: ByteArray, start: Int = 0, len: Int = data.size): Boolean {
        return if (checkInput(data, start, len)) packAndWrite(data, start, len, 4) else false
    }

    /**
     * Builds one frame in the layout IroBluetoothReader parses: "Ray~>", type, little-endian
     * length, data, checksum, CR LF. Only the low byte of type and the low 16 bits of len are
     * written.
     */
    private fun packAndWrite(data: ByteArray, start: Int, len: Int, type: Int): Boolean {
        val outputStream = ByteArrayOutputStream(len + 12)
        outputStream.write('R'.code)
        outputStream.write('a'.code)
        outputStream.write('y'.code)
        outputStream.write('~'.code)
        outputStream.write('>'.code)
        outputStream.write(type)
        outputStream.write(len and 0xFF)
        outputStream.write((len shr 8) and 0xFF)
        outputStream.write(data, start, len)
        // sum of header, type, length and data bytes
        var checksum: Int = 'R'.code + 'a'.code + 'y'.code + '~'.code + '>'.code + type + (len and 0xFF) + ((len shr 8) and 0xFF)
        // The checksum covers the header, type, both length bytes and the data. Its low 16 bits
        // are written low byte first, as the reader expects.
        for (i in 0 until len) {
            checksum += data[start + i].toInt() and 0xFF
        }
        outputStream.write(checksum and 0xFF)
        outputStream.write((checksum shr 8) and 0xFF)
        outputStream.write(13)
        outputStream.write(10)
        val arr: ByteArray = outputStream.toByteArray()
        // The whole frame is built first and written in one call under the lock, so frames from
        // concurrent callers are not interleaved.
        synchronized(this) {
            return try {
                mOutputStream.write(arr)
                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            }
        }
    }

}
