/*
 * Decodes a UTF-8 JSON reply into a result flag, command type, request type and optional message,
 * all in the constructor. Callers then read these properties or the derived response text, or
 * fetch nested objects by key with getJsonObject.
 */
package ralnetra.com.irobluetoothconnector.messages.command.response

import org.json.JSONException
import org.json.JSONObject
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType

class RayCmdResponse(bytes: ByteArray) {
    var jsonObject: JSONObject? = null

    var isSuccess: Boolean = false

    var cmdType: RayCommandType? = null

    var reqType: RayRequestType? = null

    var message: String? = null

    val response: String
        get() = if (isSuccess) {
            "success"
        } else {
            "failed"
        }

    init {
        val st: String = String(bytes, Charsets.UTF_8)
        try {
            jsonObject = JSONObject(st)
            // Only the exact text "success" counts as success; any other value gives false.
            this.isSuccess = jsonObject!!.getString("res") == "success"
            cmdType = RayCommandType.parse(jsonObject!!.getString("type"))
            reqType = RayRequestType.parse(jsonObject!!.getString("req"))
            try {
                message = jsonObject!!.getString("msg")
            } catch (e: Exception) {
                // the message field is optional
            }
        } catch (e: JSONException) {
            // A JSONException from bad JSON or a missing res, type or req key lands here, and
            // fields assigned before the failing step keep their values.
            isSuccess = false
            e.printStackTrace()
        }
    }

    fun getJsonObject(key: String): JSONObject? {
        var retObj: JSONObject? = null
        try {
            // Returns null when parsing failed, when the key is missing, or when its value is not
            // an object.
            if (jsonObject != null) retObj = jsonObject!!.getJSONObject(key)
        } catch (e: Exception) {
            // missing key yields null
        }
        return retObj
    }

    override fun toString(): String {
        return "cmdType:$cmdType reqType:$reqType isSuccess:$isSuccess MSG:$message OBJ:$jsonObject"
    }

    companion object {
        const val SUCCESS: Int = 1
        const val FAILED: Int = 0
    }
}
