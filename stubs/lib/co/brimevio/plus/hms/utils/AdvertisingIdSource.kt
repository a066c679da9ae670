// Stand-in for the co.brimevio.plus push core (HMS module): not the real SDK; the device id used as advertising id (no HMS here).
package co.brimevio.plus.hms.utils

import android.content.Context
import android.provider.Settings
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class AdvertisingIdSource(private val context: Context) : SingleOnSubscribe<String> {
    override fun subscribe(emitter: SingleEmitter<String>) {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (id.isNullOrBlank()) emitter.tryOnError(IllegalStateException("No advertising id")) else emitter.onSuccess(id)
    }
}
