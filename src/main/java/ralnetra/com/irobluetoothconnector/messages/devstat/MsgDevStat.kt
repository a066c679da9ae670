/*
 * Decodes a little-endian binary status reply into an IroDeviceStatus, which is built once in the
 * constructor. Fields are read in order: four skipped bytes, seven 32-bit floats, three 32-byte
 * text fields, then two optional 32-bit ints. The antenna type is derived from the serial text.
 * Empty input throws IllegalArgumentException. Input shorter than 128 bytes (4 + 28 + 96) fails
 * inside the ByteBuffer reads before the optional ints are reached.
 */
package ralnetra.com.irobluetoothconnector.messages.devstat

import java.nio.ByteBuffer
import java.nio.ByteOrder
import timber.log.Timber

class MsgDevStat(bytes:ByteArray){
    val status:IroDeviceStatus

    init {
        if (bytes.isEmpty()) {
            Timber.w("Invalid operation command! call with null value.")
            throw IllegalArgumentException("Null stream for radio object!")
        }
        val byteBuffer = ByteBuffer.wrap(bytes)
                .order(ByteOrder.LITTLE_ENDIAN)
        // skip two bytes.
        byteBuffer.get()
        byteBuffer.get()

        // skip a 16-bit field
        byteBuffer.short

        // The seven floats occupy offsets 4 to 31, at four bytes each.
        val current = byteBuffer.float
        val temperature = byteBuffer.float
        val volt = byteBuffer.float
        val battery = byteBuffer.float
        val L1 = byteBuffer.float
        val L2 = byteBuffer.float
        val L5 = byteBuffer.float

        var valueBuff = ByteArray(32)
        // The serial field covers offsets 32 to 63, the part number 64 to 95 and the date 96 to
        // 127.
        byteBuffer.get(valueBuff,0,32)
        // Text ends at the first zero byte. A serial with no zero byte uses the whole field; other fields decode as empty.
        var strEndIndex = valueBuff.indexOfFirst { it.toInt() == 0x00 }
        if(strEndIndex<0)
            strEndIndex=valueBuff.size
        val serialNo = String(valueBuff,0,strEndIndex, Charsets.UTF_8)

        valueBuff = ByteArray(32)
        byteBuffer.get(valueBuff,0,32)
        strEndIndex = valueBuff.indexOfFirst { it.toInt() == 0x00 }
        if(strEndIndex<0)
            strEndIndex=0
        val partNumber = String(valueBuff,0,strEndIndex, Charsets.UTF_8)

        valueBuff = ByteArray(32)
        byteBuffer.get(valueBuff,0,32)
        strEndIndex = valueBuff.indexOfFirst { it.toInt() == 0x00 }
        if(strEndIndex<0)
            strEndIndex=0
        val productionDate = String(valueBuff,0,strEndIndex, Charsets.UTF_8)



        // -100 marks an absent value. A 128-byte reply keeps both at -100, while a 132-byte reply
        // sets only freeSpaceMB, because each read needs four more bytes.
        var freeSpaceMB = -100L
        try {
            freeSpaceMB = byteBuffer.int.toLong()
        } catch (e: Exception) {
            // field may be absent; keep the default
        }
        var freeSpaceSDCardMB = -100L
        try {
            freeSpaceSDCardMB = byteBuffer.int.toLong()
        } catch (e: Exception) {
            // field may be absent; keep the default
        }

        val antType: AntennaTypes

        // The first match wins, in the order R1, R3, R4, R5, and contains matches anywhere in the
        // serial. For example, "X-R3-R1" gives RAYMAX_R1 because R1 is checked first. A serial
        // with none of these keys falls back to IRO_G3B.
        when{
            serialNo.contains(AntennaTypes.RAYMAX_R1.key)-> antType = AntennaTypes.RAYMAX_R1
            serialNo.contains(AntennaTypes.RAYMAX_R3.key)-> antType = AntennaTypes.RAYMAX_R3
            serialNo.contains(AntennaTypes.RAYMAX_R4.key)-> antType = AntennaTypes.RAYMAX_R4
            serialNo.contains(AntennaTypes.RAYMAX_R5.key)-> antType = AntennaTypes.RAYMAX_R5
            else -> antType = AntennaTypes.IRO_G3B
        }


        status =IroDeviceStatus(antType,
                current,
                temperature,
                volt,
                battery,
                L1,
                L2,
                L5,
                serialNo,
                partNumber,
                productionDate,
                freeSpaceMB,
                freeSpaceSDCardMB)
    }
}
