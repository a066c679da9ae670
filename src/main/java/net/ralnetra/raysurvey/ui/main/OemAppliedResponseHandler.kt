/*
 * Response callback used after the OEM-applied request that ignores the response and checks device
 * info: OEM info takes priority and requests OEM options; otherwise a pending update starts the
 * download with firmwareUrl and firmwareChk.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.models.requests.RequestHelper
import net.ralnetra.raysurvey.models.responses.ResponseBody
import net.ralnetra.raysurvey.models.responses.ResponseModel

internal class OemAppliedResponseHandler(private val viewModel: MainViewModel) :
    (RequestHelper.Response<ResponseBody.Status, ResponseModel.General?>) -> Unit {

    override fun invoke(response: RequestHelper.Response<ResponseBody.Status, ResponseModel.General?>) {
        if (viewModel.deviceInfoResponse.OEMInfo)
            viewModel.requestOEMOptions()
        else if (viewModel.deviceInfoResponse.updateStatus)
            viewModel.startDownloadDeviceUpdate(
                viewModel.firmwareUrl,
                viewModel.firmwareChk
            )
    }
}
