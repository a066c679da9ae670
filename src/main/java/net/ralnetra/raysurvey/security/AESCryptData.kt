/*
 * Holds process-wide AES/CBC/PKCS7 state for cadastre data. init derives a 256-bit key from the
 * SHA-256 digest of the cadastre password and takes the IV from CoreLib's pattern, and every later
 * call reuses these fields. init must run before any other call, because the key and IV are set
 * only there. Strings are encrypted to and decrypted from Base64.DEFAULT text. Files are streamed
 * through the same Cipher, encrypted in chunks with update and doFinal, or decrypted through a
 * CipherInputStream.
 */
package net.ralnetra.raysurvey.security

import android.content.Context
import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.IllegalBlockSizeException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import net.ralnetra.core.CoreLib

object AESCryptData {
    private lateinit var cipher: Cipher
    private lateinit var secretKeySpec: SecretKeySpec
    private lateinit var algorithmParameterSpec: AlgorithmParameterSpec

    fun init(context: Context) {

        val coreLib = CoreLib(context)
        val password = coreLib.cadastrePass
        // AES-256 key is the SHA-256 digest of the cadastre password
        val sha = MessageDigest.getInstance("SHA-256")
        sha.update(password.toByteArray(StandardCharsets.UTF_8))
        val key = ByteArray(32)
        System.arraycopy(sha.digest(), 0, key, 0, 32)

        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        secretKeySpec = SecretKeySpec(key, "AES")
        algorithmParameterSpec = IvParameterSpec(coreLib.cadastreIVPattern)
    }

    fun encrypt(input: String): String {
        if (!::cipher.isInitialized) {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        }
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, algorithmParameterSpec)
        return String(
            Base64.encode(
                cipher.doFinal(input.toByteArray(StandardCharsets.UTF_8)),
                Base64.DEFAULT
            ),
            StandardCharsets.UTF_8
        )
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    /**
     * Reverses encrypt: Base64 decode, then AES decryption and padding removal. A mismatched key
     * or IV, or altered text, surfaces as BadPaddingException or IllegalBlockSizeException from
     * doFinal.
     */
    fun decrypt(cipherText: String): String {
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, algorithmParameterSpec)
        return String(
            cipher.doFinal(
                Base64.decode(
                    cipherText.toByteArray(StandardCharsets.UTF_8), Base64.DEFAULT
                )
            ), StandardCharsets.UTF_8
        )
    }

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    fun encryptFile(inputFile: File, outputFile: File) {
        var output: ByteArray?
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, algorithmParameterSpec)
        FileInputStream(inputFile).use { inputstream ->
            FileOutputStream(outputFile).use { outstream ->
                var data = ByteArray(64)
                var len: Int
                while (inputstream.read(data).also { len = it } != -1) {
                    // update can return null or an empty array while less than one 16-byte block
                    // is buffered, because CBC holds partial blocks back until more input or
                    // doFinal arrives.
                    output = cipher.update(data, 0, len)
                    if (output != null) outstream.write(output)
                }
                // Flushes the held-back bytes with PKCS7 padding, so the output length is the
                // input length rounded up to the next multiple of 16. For example, a 100-byte file
                // becomes 112 bytes, and a 64-byte file becomes 80, since a full block of padding
                // is added.
                val finalOutput: ByteArray? = cipher.doFinal()
                if (finalOutput != null) outstream.write(finalOutput)
            }
        }
    }

    @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class)
    fun decryptFile(inputFile: File, outputFile: File) {
        FileInputStream(inputFile).use { inputStream ->
            FileOutputStream(outputFile).use { outputStream ->
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, algorithmParameterSpec)
                // The stream decrypts as it is read, so the loop below copies plaintext straight
                // to outputStream, and the padding is stripped when the end of the input is
                // reached.
                val cipherInputStream =
                    CipherInputStream(inputStream, cipher)
                var data: Int
                val inputData = ByteArray(1024)
                // read returns -1 only at the end of the stream; any other count, including zero,
                // is written as is.
                while (cipherInputStream.read(inputData).also { data = it } >= 0) {
                    outputStream.write(inputData, 0, data)
                }
                // Closing the cipher stream also closes inputStream, which use then closes again
                // after the block.
                cipherInputStream.close()
            }
        }
    }
}
