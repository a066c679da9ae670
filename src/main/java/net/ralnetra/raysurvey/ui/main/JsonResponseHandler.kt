/*
 * Response callback that ignores the response, including its status; if the view model's device
 * info reports an update, it starts the device update download with firmwareUrl and firmwareChk.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.models.requests.RequestHelper
import net.ralnetra.raysurvey.models.responses.ResponseBody
import net.ralnetra.raysurvey.models.responses.ResponseModel

internal class JsonResponseHandler(private val viewModel: MainViewModel) :
    (RequestHelper.Response<ResponseBody.Status, ResponseModel.General?>) -> Unit {

    override fun invoke(response: RequestHelper.Response<ResponseBody.Status, ResponseModel.General?>) {
        if (viewModel.deviceInfoResponse.updateStatus)
            viewModel.startDownloadDeviceUpdate(
                viewModel.firmwareUrl,
                viewModel.firmwareChk
            )
    }
}
