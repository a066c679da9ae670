// Stand-in for the co.brimevio.plus push core: not the real SDK; what the core gives its modules (context, storage, JSON, couriers).
package co.brimevio.plus.dagger

import android.content.Context
import co.brimevio.plus.internal.BrimevioMoshi
import co.brimevio.plus.messaging.CourierLounge
import co.brimevio.plus.utils.BrimevioStorage

class CoreComponent(context: Context) {
    private val context = context.applicationContext ?: context
    private val moshi = BrimevioMoshi()
    private val storage = BrimevioStorage(this.context, moshi)
    private val courierLounge = CourierLounge()

    fun context() = context

    fun moshi() = moshi

    fun storage() = storage

    fun courierLounge() = courierLounge
}
