package net.ralnetra.raysurvey.models.requests

import kotlinx.coroutines.runBlocking
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.di.AppModule
import net.ralnetra.raysurvey.models.responses.ResponseBody
import net.ralnetra.raysurvey.models.responses.ResponseModel
import net.ralnetra.raysurvey.security.AESCryptAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Requests AES-wrapped by the app, read by the cloud stand-in, and its wrapped answers read back; the error statuses. */
@RunWith(RobolectricTestRunner::class)
class RequestHelperTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    /** Built as the app's module builds it. */
    private fun helper(): RequestHelper {
        val security = AppModule.provideCoreSecurity(RuntimeEnvironment.getApplication())
        val gson = AppModule.provideGson()
        // One security object goes to Retrofit, to the API helper and to AESCryptAPI, so wrapping
        // the request and unwrapping the answer use the same setup.
        val retrofit = AppModule.provideRetrofit(AppModule.provideClient(AppModule.provideUnsafeHttps()), gson, security)
        return RequestHelper(AppModule.provideApiHelper(AppModule.provideApiService(retrofit), security), gson, AESCryptAPI(security))
    }

    private fun <T : ResponseModel> ask(model: RequestModel, code: RequestBody.Code): RequestHelper.Response<ResponseBody.Status, T?> {
        var answer: RequestHelper.Response<ResponseBody.Status, T?>? = null
        // runBlocking waits for request to return. The callback sets answer, and the !! below
        // fails the test if request returned without calling it.
        runBlocking { helper().request<T>(model, code) { answer = it } }
        return answer!!
    }

    @Test
    fun aRequestAndItsAnswerRoundTripThroughTheWrapping() {
        val res = ask<ResponseModel.FirmwareUpdateResponse>(RequestModel.UpdateDeviceRequest("41200230", "5.3.1"), RequestBody.Code.DEVICE_UPDATE)
        assertEquals(ResponseBody.Status.OK, res.status)
        assertEquals("5.4.0", res.result!!.firmwareUpdateInfo.version)
        assertEquals(true, res.result!!.updateStatus)
        assertEquals(102, standIns.cloud.received.single().code)
        assertEquals("41200230", standIns.cloud.received.single().model["partNumber"].asString)
    }

    @Test
    fun aRefusedLicenceAndAWrongKeyComeBackAsTheirStatuses() {
        val refused = ask<ResponseModel.LicenseInfoResponse>(RequestModel.LicenseRequest("R4A0012345", "41200230", "2024-01-01"), RequestBody.Code.LICENSE_UPDATE)
        assertEquals(ResponseBody.Status.NOT_FOUND, refused.status)
        // The cloud key comes from a system property. The finally block puts the saved value back,
        // so a failed assertion does not leave the wrong key for later tests.
        val key = System.getProperty("raysurvey.core.cloudKey")
        System.setProperty("raysurvey.core.cloudKey", "not-the-key")
        try {
            val denied = ask<ResponseModel.FirmwareUpdateResponse>(RequestModel.UpdateDeviceRequest("41200230", "5.3.1"), RequestBody.Code.DEVICE_UPDATE)
            // A wrong key comes back as the BAD_REQUEST status with a null result, not as an
            // exception out of ask.
            assertEquals(ResponseBody.Status.BAD_REQUEST, denied.status)
            assertNull(denied.result)
        } finally {
            System.setProperty("raysurvey.core.cloudKey", key)
        }
    }
}
