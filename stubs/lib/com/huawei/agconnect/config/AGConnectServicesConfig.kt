// Stand-in for Huawei AGConnect: not the real SDK; reads values from the app's assets/agconnect-services.json by "a/b" path ("" when absent).
package com.huawei.agconnect.config

import android.content.Context
import org.json.JSONObject

class AGConnectServicesConfig private constructor(private val json: JSONObject) {
    fun getString(path: String): String {
        val keys = path.split('/')
        var node: JSONObject = json
        for (key in keys.dropLast(1)) node = node.optJSONObject(key) ?: return ""
        return node.optString(keys.last(), "")
    }

    companion object {
        @JvmStatic
        fun fromContext(context: Context): AGConnectServicesConfig = AGConnectServicesConfig(
            try {
                JSONObject(context.assets.open("agconnect-services.json").bufferedReader().use { it.readText() })
            } catch (e: Exception) {
                JSONObject()
            }
        )
    }
}
