/*
 * Shows app and device version details. bindView fills in a fixed app version and build date. If a
 * device is connected, it also shows a progress dialog and asks the view model for the device
 * version. Each LiveData emission dismisses the dialog and is parsed by jsonResponse, which fills
 * in the device version only for a GET VERSION reply. The link button opens an external web page.
 */
package net.ralnetra.raysurvey.ui.about

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Locale
import net.obnevik.ui.Toasty
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityAboutBinding
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.toastLong
import org.json.JSONException
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import timber.log.Timber

@AndroidEntryPoint
class ActAbout : Hilt_ActAbout<ActivityAboutBinding>(
	R.string.about,
	ActivityAboutBinding::inflate
) {

    private var progressDialog: CustomProgressDialog? = null
    private val viewModel by viewModels<AboutViewModel>()

    override fun bindView() {
	    progressDialog = CustomProgressDialog(this).apply {
		    setStyle(0)
		    setCancelable(true)
	    }

        binding.toolbarTop.root.elevation = 0f

		binding.softwareVersionTxt.text = "3.1.3"
		// Formats a fixed epoch-millisecond timestamp as day, full English month name and year.
		binding.softwareBuiltonTxt.text = SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH).format(1666005083358L)

		if (viewModel.isConnectedDevice) {
			progressDialog?.justShow()
			viewModel.requestVersion()
			binding.deviceCard.visibility = View.VISIBLE
			binding.deviceVersion.text = getString(R.string.please_wait)
		}  else {
			toastLong(R.string.disconnect_ant_msg, Toasty.Type.ERROR)
		}

	    // Registered whether or not a device is connected; because the activity is the owner, the
	    // observer is removed when the activity is destroyed.
	    viewModel.rayCommand.observe(this) {
		    progressDialog?.dismiss()
		    jsonResponse(it)
	    }

	    openAboutWeb()
    }

	private fun jsonResponse(cmdResponse: RayCmdResponse) {
		if (cmdResponse.reqType == RayRequestType.GET &&
			cmdResponse.cmdType == RayCommandType.VERSION) {
			try {
				// A missing key makes getJSONObject or getString throw, and the catch below
				// handles it, leaving the earlier text unchanged; a null jsonObject skips the
				// update without logging.
				cmdResponse.jsonObject?.getJSONObject("version")?.getString("vray")?.let {
					binding.deviceVersion.text = it
				}
			} catch (e: JSONException) {
				Timber.e(e)
			}
		} else {
			Timber.w("Invalid response:$cmdResponse")
		}
	}

	private fun openAboutWeb() {
        binding.aboutLinkBtn.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://portal.vendor.example")
                )
            )

        }
    }

}
