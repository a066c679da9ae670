/*
 * Suspending extension sending the serial and part numbers with the UPDATE_STATUS code; its reply
 * goes to UpdateStatusResponseHandler, which discards it.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.models.requests.RequestBody
import net.ralnetra.raysurvey.models.requests.RequestModel

internal suspend fun MainViewModel.sendUpdateRequest() {
    requestHelper.request(
        RequestModel.GeneralRequest(serialNumber, partNumber),
        RequestBody.Code.UPDATE_STATUS, UpdateStatusResponseHandler
    )
}
