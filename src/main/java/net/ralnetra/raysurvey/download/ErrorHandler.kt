/*
 * Turns server status codes and Fetch download errors into string resource ids for the messages
 * shown to the user.
 */
package net.ralnetra.raysurvey.download

import androidx.annotation.StringRes
import com.tonyodev.fetch2.Error
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.models.responses.ResponseBody

class ErrorHandler {

    /**
     * Only NOT_FOUND has its own message. CRASH, null and any other code all return
     * connection_error; for example, a null code matches neither branch and lands in the else.
     */
    @StringRes
    fun getApiError(errorCode: Int?): Int =
        if (errorCode == ResponseBody.Status.CRASH.id) {
            R.string.connection_error
        } else if (errorCode == ResponseBody.Status.NOT_FOUND.id) {
            R.string.no_file_to_download
        } else {
            R.string.connection_error
        }

    /**
     * Every Fetch Error maps to download_not_complete, because the when has only its else branch.
     */
    @StringRes
    fun getDownloadError(errorType: Error): Int =
        when(errorType){
            //todo: add error types that can be shown to user
            else -> R.string.download_not_complete
        }
}
