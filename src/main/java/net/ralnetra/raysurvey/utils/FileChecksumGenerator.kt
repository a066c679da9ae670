package net.ralnetra.raysurvey.utils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object FileChecksumGenerator {
	fun getSHA256Checksum(file: File) = getFileChecksum(MessageDigest.getInstance("SHA-256"), file)
	
	@Throws(IOException::class, NoSuchAlgorithmException::class)
	fun getMD5Checksum(file: File) = getFileChecksum(MessageDigest.getInstance("MD5"), file)
	
	private fun getFileChecksum(digest: MessageDigest, file: File): String {
		//Get file input stream for reading the file content
		val fis = FileInputStream(file)
		
		//Create byte array to read data in chunks
		val byteArray = ByteArray(1024)
		var bytesCount: Int
		
		//Read file data and update in message digest
		try {
			while (fis.read(byteArray).also { bytesCount = it } != -1) digest.update(byteArray, 0, bytesCount)
		} finally {
			//close the stream; We don't need it now.
			fis.close()
		}
		
		//Get the hash's bytes
		val bytes = digest.digest()
		
		//Convert it to hexadecimal format
		val sb = StringBuilder()
		// Adding 0x100 forces three hex digits, keeping a leading zero: 0x0a becomes "10a", then
		// "0a". Output is lowercase, two digits per byte.
		for (i in bytes.indices) sb.append(((bytes[i].toInt() and 0xff) + 0x100).toString(16).substring(1))
		
		//return complete hash
		return sb.toString()
	}
}
