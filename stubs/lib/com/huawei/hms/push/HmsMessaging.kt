// Stand-in for Huawei HMS push: not the real SDK; keeps the subscribed topics and reports an upstream message as sent to the app's push service.
package com.huawei.hms.push

import android.content.Context
import android.content.Intent
import com.huawei.hmf.tasks.Task

class HmsMessaging private constructor(private val context: Context) {
    private val prefs = context.getSharedPreferences("hms_messaging", Context.MODE_PRIVATE)

    fun subscribe(topic: String): Task<Void> = changeTopics { it += topic }

    fun unsubscribe(topic: String): Task<Void> = changeTopics { it -= topic }

    private fun changeTopics(change: (MutableSet<String>) -> Unit): Task<Void> {
        val topics = prefs.getStringSet("topics", emptySet())!!.toMutableSet()
        change(topics)
        prefs.edit().putStringSet("topics", topics).apply()
        return Task(null, null)
    }

    fun send(message: RemoteMessage) {
        context.startService(
            Intent(HmsMessageService.ACTION).setPackage(context.packageName)
                .putExtra(HmsMessageService.EXTRA_TYPE, HmsMessageService.TYPE_SENT)
                .putExtra(HmsMessageService.EXTRA_MESSAGE_ID, message.messageId)
        )
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = HmsMessaging(context.applicationContext)
    }
}
