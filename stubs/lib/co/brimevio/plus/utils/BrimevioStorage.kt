// Stand-in for the co.brimevio.plus push core: not the real SDK; properties kept in shared preferences (objects as JSON).
package co.brimevio.plus.utils

import android.content.Context
import co.brimevio.plus.internal.BrimevioMoshi
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class BrimevioStorage(context: Context, private val moshi: BrimevioMoshi) {
    private val prefs = context.getSharedPreferences("brimevio_storage", Context.MODE_PRIVATE)

    fun storedString(key: String, default: String) = object : ReadWriteProperty<Any?, String> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = prefs.getString(key, null) ?: default

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
            prefs.edit().putString(key, value).apply()
        }
    }

    fun <T : Any> storedObject(key: String, default: T, type: Class<T>) = object : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) =
            prefs.getString(key, null)?.let { moshi.adapter(type).fromJson(it) } ?: default

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            prefs.edit().putString(key, moshi.adapter(type).toJson(value)).apply()
        }
    }
}
