/*
 * Suspending extension that sends the stored device id with the OEM_APPLIED code and hands the
 * reply to an OemAppliedResponseHandler bound to this view model.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.models.requests.RequestBody
import net.ralnetra.raysurvey.models.requests.RequestModel

internal suspend fun MainViewModel.sendOemAppliedRequest() {
    requestHelper.request(
        RequestModel.OEMAppliedRequest(DeviceState.deviceId),
        RequestBody.Code.OEM_APPLIED, OemAppliedResponseHandler(this)
    )
}
