/*
 * Converts strings to and from GZIP-compressed UTF-8 bytes. compress returns null for null or
 * empty text. decompress returns an empty string for null or empty input, inflates bytes that
 * start with the GZIP magic header, and reads any other bytes as plain UTF-8. Uncompressed input
 * therefore passes through decompress unchanged.
 */
package net.ralnetra.raysurvey.security

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object GZIPCompression {
    @Throws(IOException::class)
    fun compress(str: String?): ByteArray? {
        if (str == null || str.isEmpty()) {
            return null
        }
        val outputStream = ByteArrayOutputStream()
        val gzipOutputStream = GZIPOutputStream(outputStream)
        gzipOutputStream.write(str.toByteArray(StandardCharsets.UTF_8))
        gzipOutputStream.flush()
        // close writes the GZIP trailer, so the buffer is complete only after this call. Reading
        // it earlier would give a truncated stream.
        gzipOutputStream.close()
        return outputStream.toByteArray()
    }

    @Throws(IOException::class)
    fun decompress(compressed: ByteArray?): String {
        val outStr = StringBuilder()
        if (compressed == null || compressed.isEmpty()) {
            return ""
        }
        if (isCompressed(compressed)) {
            val gzipInputStream = GZIPInputStream(ByteArrayInputStream(compressed))
            val bufferedReader =
                BufferedReader(
                    InputStreamReader(
                        gzipInputStream,
                        StandardCharsets.UTF_8
                    )
                )
            bufferedReader.use { outStr.append(it.readText()) }
        } else {
            outStr.append(String(compressed, StandardCharsets.UTF_8))
        }
        return outStr.toString()
    }

    // Checks the two GZIP magic header bytes (0x1f, 0x8b)
    private fun isCompressed(compressed: ByteArray): Boolean {
        // GZIP_MAGIC holds the first header byte in its low 8 bits and the second in the next 8.
        // Converting both sides with toByte keeps the signed comparison consistent, so 0x8b
        // becomes -117 in the array and in the constant alike.
        return compressed.size >= 2 && compressed[0].toInt() == GZIPInputStream.GZIP_MAGIC.toByte()
                .toInt() && compressed[1].toInt() == (GZIPInputStream.GZIP_MAGIC shr 8).toByte()
            .toInt()
    }
}
