/*
 * Turns an encrypted server reply into a ResponseModel. The text is decrypted, parsed by Gson into
 * a ResponseBody, then mapped either to a typed model or to a failure status. Exceptions thrown
 * during decryption or parsing become UnKnown with INVALID_DATA.
 */
package net.ralnetra.raysurvey.models.responses

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import net.ralnetra.raysurvey.security.AESCryptAPI

object PrepareResponse {

    suspend fun getModel(
        res: String,
        gson: Gson,
        aesCryptAPI: AESCryptAPI,
    ): ResponseModel =
        CoroutineScope(Dispatchers.IO).async {
            return@async try {
                val body: ResponseBody = gson.fromJson(
                    async(Dispatchers.IO) { aesCryptAPI.decrypt(res) }.await(), ResponseBody::class.java
                )

                // A non-OK status returns UnKnown carrying that status, and D is never parsed.
                if (body.getStatus() != ResponseBody.Status.OK) {
                    ResponseModel.UnKnown(body.getStatus())
                } else {
                    val data = body.getModel(gson).let {
                        // The status is forced to OK on the mapped model, whatever D held.
                        it.apply { status = ResponseBody.Status.OK }
                    }
                    data
                }
            } catch (ex: Exception) {

                // Any Exception ends up here, including bad ciphertext, malformed JSON or an
                // unparseable payload.
                ResponseModel.UnKnown(ResponseBody.Status.INVALID_DATA)
            }
        }.await()
}
