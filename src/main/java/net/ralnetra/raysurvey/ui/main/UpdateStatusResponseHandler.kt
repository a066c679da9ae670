/*
 * Singleton callback passed by sendUpdateRequest that accepts the update-status reply and acts on
 * neither its status nor its result, so that request has no effect on the view model.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.models.requests.RequestHelper
import net.ralnetra.raysurvey.models.responses.ResponseBody
import net.ralnetra.raysurvey.models.responses.ResponseModel

internal object UpdateStatusResponseHandler :
    (RequestHelper.Response<ResponseBody.Status, ResponseModel.General?>) -> Unit {
    override fun invoke(response: RequestHelper.Response<ResponseBody.Status, ResponseModel.General?>) {
        // The response is ignored
    }
}
