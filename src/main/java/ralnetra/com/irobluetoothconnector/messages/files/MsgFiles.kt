/*
 * Builds byte requests for file operations: delete and copy packets carry an operation byte, a
 * storage byte, the file names and a zero byte, and closing uses a fixed one-byte packet.
 * Constructing an instance only checks that the given bytes are not empty.
 */
package ralnetra.com.irobluetoothconnector.messages.files

import timber.log.Timber

class MsgFiles(bytes: ByteArray) {

    init {
        if (bytes.isEmpty()) {
            Timber.e("Invalid files command! call with null value.")
            throw IllegalArgumentException("Null stream for license object!")
        }
    }

    companion object {

        const val FILE_TYPE_MANAGE: Int = 0
        const val FILE_TYPE_DELETE: Int = 1
        const val FILE_TYPE_COPY: Int = 2

        const val FILE_INTERNAL_STORAGE: Int = 1
        const val FILE_SD_CARD: Int = 2

        fun createDeleteFileRequest(fileNames: String, selectedStorage: Int): ByteArray {
            // For example, deleting "a" from the SD card gives the bytes 1, 2, 'a', 0.
            return createRequest(FILE_TYPE_DELETE, selectedStorage, fileNames)
        }

        fun createCopyFileRequest(fileNames: String, selectedStorage: Int): ByteArray {
            return createRequest(FILE_TYPE_COPY, selectedStorage, fileNames)
        }

        fun createHandleStorageRequest(): ByteArray? {
            return null
        }

        fun createCloseFileRequest(): ByteArray {
            return byteArrayOf(0x05)
        }

        // Packet layout: request type, storage, file names, trailing zero byte.
        private fun createRequest(requestType: Int, selectedStorage: Int, fileNames: String): ByteArray {
            val fileNamesArr = fileNames.toByteArray()
            // Two header bytes, then the names, then one terminator: names "a.txt" (5 UTF-8 bytes)
            // give an 8-byte packet, with the names at indices 2 to 6.
            val packet = ByteArray(3 + fileNamesArr.size)
            packet[0] = requestType.toByte()
            packet[1] = selectedStorage.toByte()
            for (i in fileNamesArr.indices) {
                packet[i + 2] = fileNamesArr[i]
            }
            // The copy loop stops at index size - 2, so it never reaches this last byte, and the
            // byte stays as the terminator.
            packet[packet.size - 1] = 0x00
            return packet
        }
    }
}
