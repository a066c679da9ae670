/*
 * Exposes six values produced by the native library core. Each property getter calls a private
 * external function with the held Context, so every read re-enters native code and nothing is
 * cached.
 */
package net.ralnetra.core

import android.content.Context

class CoreLib(private val context: Context) {

    val cadastreIVPattern: ByteArray
        get() = cadastreIVPattern(context)

    val cadastrePass: String
        get() = cadastrePass(context)

    val cloudIV: ByteArray
        get() = cloudIV(context)

    val cloudPass: String
        get() = cloudPass(context)

    val cloudBaseUrl: String
        get() = cloudBaseUrl(context)

    val cloudKey: String
        get() = cloudKey(context)

    private external fun cadastreIVPattern(context: Context): ByteArray

    private external fun cadastrePass(context: Context): String

    private external fun cloudIV(context: Context): ByteArray

    private external fun cloudPass(context: Context): String

    private external fun cloudBaseUrl(context: Context): String

    private external fun cloudKey(context: Context): String


    companion object {

        // Load the native library when the class is initialized
        init {
            // Runs once when the class is first initialized, so the library is loaded before any
            // external function can be called.
            System.loadLibrary("core")
        }
    }
}
