// Stand-in for the co.brimevio.plus push core: not the real SDK; its log, written to logcat.
package co.brimevio.plus.utils.log

import android.util.Log

enum class LogLevel(val priority: Int) { TRACE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR) }

object Plog {
    fun trace(vararg parts: Any?) = write(LogLevel.TRACE, parts)

    fun debug(vararg parts: Any?) = write(LogLevel.DEBUG, parts)

    fun warn(vararg parts: Any?) = write(LogLevel.WARN, parts)

    fun error(vararg parts: Any?) = write(LogLevel.ERROR, parts)

    val info: Entry get() = Entry(LogLevel.INFO)

    private fun write(level: LogLevel, parts: Array<out Any?>) {
        Log.println(level.priority, "Brimevio", parts.joinToString(" | ") { if (it is Pair<*, *>) "${it.first}: ${it.second}" else "$it" })
    }

    class Entry(private var level: LogLevel) {
        private val parts = mutableListOf<Any?>()
        private var message = ""

        fun message(message: String) = apply { this.message = message }

        fun withTag(vararg tags: String) = apply { parts.addAll(0, tags.toList()) }

        fun withData(key: String, value: Any?) = apply { parts += key to value }

        fun useLogCatLevel(level: LogLevel) = apply { this.level = level }

        fun log() = write(level, (parts.takeWhile { it is String } + message + parts.dropWhile { it is String }).toTypedArray())
    }
}
