/*
 * Serializes a model into a coded, timestamped envelope, encrypts it, sends it and passes the
 * decoded reply to a callback. request drives the flow: getData builds the encrypted Data, the API
 * sends it, and PrepareResponse decodes the reply with the same Gson and cipher.
 */
package net.ralnetra.raysurvey.models.requests

import com.google.gson.Gson
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import net.ralnetra.raysurvey.api.ApiHelperImpl
import net.ralnetra.raysurvey.models.responses.PrepareResponse
import net.ralnetra.raysurvey.models.responses.ResponseBody
import net.ralnetra.raysurvey.models.responses.ResponseModel
import net.ralnetra.raysurvey.security.AESCryptAPI
import timber.log.Timber

/*
* This class use for prepare and send request
* */
@Singleton
class RequestHelper
constructor(private val api: ApiHelperImpl, private val gson: Gson, private val aesCryptAPI: AESCryptAPI) {

    // Runs on the IO dispatcher; any exception during serialization or encryption yields
    // Data(null) instead of throwing.
    private suspend fun getData(
        model: RequestModel?,
        code: RequestBody.Code,
        gson: Gson
    ): Data = CoroutineScope(Dispatchers.IO).async {
        try {
            val json = gson.toJson(model)
            // The model JSON is nested as a string, so it is encoded twice and D holds escaped
            // JSON.
            val jsonData = gson.toJson(
                RequestBody(
                    code.code,
                    json,
                    System.currentTimeMillis()
                )
            )
            val encryptedData = async(Dispatchers.IO) {
                aesCryptAPI.encrypt(jsonData)
            }
            return@async Data(encryptedData.await())
        } catch (e: Exception) {
            return@async Data(null)
        }
    }.await()

    // Returns without calling function when encryption fails or a successful reply has no body.
    suspend fun <T : ResponseModel> request(
        model: RequestModel?,
        code: RequestBody.Code,
        function: (Response<ResponseBody.Status, T?>) -> Unit
    ) {
        try {
            val data = getData(model, code, gson)

            if (data.data == null)
                return

            api.sendRequest(data).let {
                if (it.isSuccessful) {
                    it.body()?.let { response ->

                        Timber.i("response --> $response")

                        // A decoded model that is not a T is passed as a null result, with its
                        // status kept.
                        PrepareResponse.getModel(response, gson, aesCryptAPI).let { model ->
                            @Suppress("UNCHECKED_CAST")
                            function(Response(model.status, model as? T))
                        }
                    }
                } else
                    function(Response(ResponseBody.Status.getStatusByValue(it.code()), null))
            }
        } catch (e: Exception) {
            // Any exception, including one thrown by function itself, reports CRASH with no
            // result.
            function(Response(ResponseBody.Status.CRASH, null))
        }
    }

    data class Response<A, B>
    constructor(val status: A, val result: B)


}
