// Stand-in for Huawei HMS: not the real SDK; the app's instance id and the last push token the service was given (no HMS server here).
package com.huawei.hms.aaid

import android.content.Context
import java.io.IOException
import java.util.UUID

class HmsInstanceId private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("hms_instance_id", Context.MODE_PRIVATE)

    val id: String
        get() = prefs.getString("aaid", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("aaid", it).apply() }

    fun getToken(appId: String?, scope: String?): String =
        prefs.getString("token", null) ?: throw IOException("SERVICE_NOT_AVAILABLE")

    internal fun setToken(token: String) {
        prefs.edit().putString("token", token).apply()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = HmsInstanceId(context.applicationContext)
    }
}
