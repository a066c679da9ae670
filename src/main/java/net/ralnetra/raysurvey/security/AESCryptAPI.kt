/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS7 padding, returning and accepting
 * URL-safe Base64 text. The key is the SHA-256 digest of the cloud password, and the IV is the
 * cloud IV; both are read from CoreSecurity once, when the instance is built. Each call
 * re-initialises the one shared Cipher in its own mode before use. Because the key and IV are
 * fixed at construction, the same input always encrypts to the same text.
 */
package net.ralnetra.raysurvey.security

import android.util.Base64
import java.security.MessageDigest
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Singleton
import java.nio.charset.StandardCharsets

@Singleton
class AESCryptAPI constructor(private val coreSecurity: CoreSecurity) {

    /**
     * Only the init block reads this, so a later change to the cloud password does not change the
     * key already derived.
     */
    private val password
        get() = coreSecurity.cloudPass

    private lateinit var cipher: Cipher
    private lateinit var secretKeySpec: SecretKeySpec
    private lateinit var algorithmParameterSpec: AlgorithmParameterSpec

    init {
        // AES-256 key is the SHA-256 digest of the cloud password
        val sha: MessageDigest = MessageDigest.getInstance("SHA-256")
        sha.update(password.toByteArray(StandardCharsets.UTF_8))
        val key: ByteArray = ByteArray(32)
        System.arraycopy(sha.digest(), 0, key, 0, 32)
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        secretKeySpec = SecretKeySpec(key, "AES")
        algorithmParameterSpec = IvParameterSpec(coreSecurity.cloudIV)
    }

    fun encrypt(input: String): String {
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, algorithmParameterSpec)
        return String(
            Base64.encode(
                cipher.doFinal(input.toByteArray(StandardCharsets.UTF_8)),
                Base64.URL_SAFE
            ),
            StandardCharsets.UTF_8
        )
    }

    /**
     * Reverses encrypt step for step: URL-safe Base64 decode, then AES decryption and padding
     * removal. A wrong key, wrong IV or altered text raises a padding or block-size exception from
     * doFinal.
     */
    fun decrypt(cipherText: String): String {
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, algorithmParameterSpec)
        return String(
            cipher.doFinal(
                Base64.decode(
                    cipherText.toByteArray(StandardCharsets.UTF_8),
                    Base64.URL_SAFE
                )
            ),
            StandardCharsets.UTF_8
        )
    }
}
