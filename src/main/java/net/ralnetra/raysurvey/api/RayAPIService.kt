/*
 * Retrofit declaration of one suspending POST to the relative path request, carrying the caller's
 * Authorization header and Data as body.
 */
package net.ralnetra.raysurvey.api

import net.ralnetra.raysurvey.models.requests.Data
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface RayAPIService {
    @POST("request")
    suspend fun sendRequest(@Header("Authorization") auth: String, @Body data: Data): Response<String>
}
