/*
 * Callback for a device-info request: only an OK status with a non-null result is forwarded to the
 * view model's handleBackgroundUpdates, and any other status or a null result is dropped.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.models.requests.RequestHelper
import net.ralnetra.raysurvey.models.responses.ResponseBody
import net.ralnetra.raysurvey.models.responses.ResponseModel

internal class ConfigsResponseHandler(private val viewModel: MainViewModel) :
    (RequestHelper.Response<ResponseBody.Status, ResponseModel.DeviceInfoResponse?>) -> Unit {
    override fun invoke(res: RequestHelper.Response<ResponseBody.Status, ResponseModel.DeviceInfoResponse?>) {
        if (res.status == ResponseBody.Status.OK) {
            res.result?.run {
                viewModel.handleBackgroundUpdates(this)
            }
        }
    }
}
