/*
 * Response callback for a license request: on OK with a result it starts the license download
 * using the result's url and chk, and any non-OK status calls notFound. An OK status with a null
 * result does nothing.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.models.requests.RequestHelper
import net.ralnetra.raysurvey.models.responses.ResponseBody
import net.ralnetra.raysurvey.models.responses.ResponseModel

internal class LicenseResponseHandler(private val notFound: () -> Unit, private val viewModel: MainViewModel) :
    (RequestHelper.Response<ResponseBody.Status, ResponseModel.LicenseInfoResponse?>) -> Unit {
    override fun invoke(res: RequestHelper.Response<ResponseBody.Status, ResponseModel.LicenseInfoResponse?>) {
        if (res.status == ResponseBody.Status.OK) {
            res.result?.run { viewModel.startDownloadDeviceLicense(url, chk) }
        } else notFound()
    }
}
