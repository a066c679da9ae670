/*
 * Wraps the Retrofit service and adds a Bearer Authorization header, built from the cloud key
 * fetched anew on every request.
 */
package net.ralnetra.raysurvey.api

import javax.inject.Singleton
import net.ralnetra.raysurvey.models.requests.Data
import net.ralnetra.raysurvey.security.CoreSecurity
import retrofit2.Response

@Singleton
class ApiHelperImpl(private val apiService: RayAPIService, private val coreSecurity: CoreSecurity) {

    suspend fun sendRequest(data: Data): Response<String> =
        apiService.sendRequest("Bearer " + coreSecurity.getCloudKey(), data)
}
