// Stand-in for the co.brimevio.plus push core: not the real SDK; the registry of components, APIs and debug commands, and the threads it runs on.
package co.brimevio.plus.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

interface BrimevioServiceApi

class ComponentNotAvailableException(component: String) : Exception("Brimevio component '$component' is not available")

abstract class BrimevioComponentInitializer {
    abstract fun preInitialize(context: Context)
    abstract fun postInitialize(context: Context): Completable
}

class BrimevioMoshi {
    private val moshi = Moshi.Builder().build()

    fun <T> adapter(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)
}

object BrimevioInternals {
    private val components = ConcurrentHashMap<Class<*>, Any>()
    private val apis = ConcurrentHashMap<Class<*>, BrimevioServiceApi>()
    private val debugCommands = ConcurrentHashMap<String, () -> Unit>()

    fun <T : Any> getComponent(type: Class<T>): T? = type.cast(components[type])

    fun <T : Any> registerComponent(name: String, type: Class<T>, component: T) {
        components[type] = component
    }

    fun <T : BrimevioServiceApi> registerApi(name: String, type: Class<T>, api: T) {
        apis[type] = api
    }

    fun <T : BrimevioServiceApi> getApi(type: Class<T>): T? = type.cast(apis[type])

    fun registerDebugCommands(commands: Map<String, () -> Unit>) {
        debugCommands.putAll(commands)
    }
}

fun cpuThread(): Scheduler = Schedulers.computation()

fun ioThread(): Scheduler = Schedulers.io()

fun cpuThread(task: () -> Unit) {
    Schedulers.computation().scheduleDirect { task() }
}

fun uiThread(task: () -> Unit) {
    Handler(Looper.getMainLooper()).post { task() }
}
