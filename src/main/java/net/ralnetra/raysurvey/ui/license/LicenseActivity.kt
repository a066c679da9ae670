/*
 * Shows the license state reported by a connected device and lets the user replace it, either with
 * a .license file picked from storage or with one downloaded from the server. bindView shows a
 * spinner, asks the view model for the license status and subscribes to its LiveData streams.
 * License messages go to licenseReceived, which draws the expiry date, card colour and status
 * text. The download menu uses part and serial numbers from the device status, plus the end date
 * of the last license, to request download info. That info starts a download, and the finished
 * file takes the same sendLicenseToDevice path as a picked file.
 */
package net.ralnetra.raysurvey.ui.license

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import dagger.hilt.android.AndroidEntryPoint
import java.util.Calendar
import java.util.regex.Pattern
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.filepicker.MaterialFilePicker
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.api.responses.NetworkResponse
import net.ralnetra.raysurvey.databinding.ActivityLicenseBinding
import net.ralnetra.raysurvey.download.ErrorHandler
import net.ralnetra.raysurvey.models.responses.ResponseModel
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import org.joda.time.Days
import org.joda.time.LocalDate
import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense
import timber.log.Timber

@AndroidEntryPoint
class LicenseActivity :
    Hilt_LicenseActivity<ActivityLicenseBinding>(
        R.string.device_license,
        ActivityLicenseBinding::inflate
    ),
    Toolbar.OnMenuItemClickListener {
    companion object {
        /**
         * Getters, so each access parses the colour string again rather than holding a stored
         * value.
         */
        private val COLOR_GREEN get() = Color.parseColor("#388E3C")
        private val COLOR_ORANGE get() = Color.parseColor("#ff9800")
        /**
         * Matched in onActivityResult to recognise the file picker's result.
         */
        private const val REQUEST_CODE_LICENSE_FILE = 0
    }

    private var itemHelp: MenuItem? = null
    private var progressDialog: CustomProgressDialog? = null
    /**
     * Set by the view model's onRequestUpdateLicense callback. While true, licenseReceived reads
     * the message's error code as the outcome of an update; nothing shown here resets it.
     */
    private var requestUpdateLicense = false

    private val viewModel by viewModels<LicenseViewModel>()
    /**
     * Starts as true, so the very first license message can never count as the device being turned
     * on.
     */
    private var isDeviceActive = true
    /**
     * These three stay empty until device status and a license arrive; the download menu refuses
     * to act while any of them is empty.
     */
    private var partNumber = ""
    private var serialNumber = ""
    private var endDateString = ""
    private val errorHandler by lazy { ErrorHandler() }

    override fun bindView() {
        binding.bottomAppBar.setOnMenuItemClickListener(this)
        progressDialog = CustomProgressDialog(this).apply {
            setStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(false)
        }
        // The spinner is raised before the status request and is taken down by licenseReceived or
        // by a download error.
        progressDialog?.justShow()
        viewModel.requestLicenseStatus()

        viewModel.license.observe(this) { licenseReceived(it) }
        viewModel.iroDeviceStatus.observe(this) {
            partNumber = it.partNumber
            serialNumber = it.serial
        }
        viewModel.downloadError.observe(this) { error ->
            progressDialog?.dismiss()
            toastShort(this, getString(errorHandler.getDownloadError(error)), Toasty.Type.ERROR)
        }
        // A downloaded license file is sent to the device exactly like one chosen in the picker.
        viewModel.downloadComplete.observe(this) {
            sendLicenseToDevice(it)
        }
        viewModel.licenseInfoResponse.observe(this) {
            when (it) {
                is NetworkResponse.Loading -> progressDialog?.justShow()
                is NetworkResponse.Error -> {
                    progressDialog?.dismiss()
                    // An error without a code only hides the spinner, with no toast.
                    it.errorCode?.let { errorCode ->
                        toastShort(
                            this,
                            getString(errorHandler.getApiError(errorCode)),
                            Toasty.Type.ERROR
                        )
                    }
                }
                is NetworkResponse.Success<*> -> (it.data as ResponseModel.LicenseInfoResponse?)?.let { data ->
                    viewModel.startDownload(
                        url = data.url,
                        checksum = data.chk
                    )
                }
            }
        }
        binding.fabSelectFile.setOnClickListener {
            // The directory saved from the last successful pick; if it is empty, the picker opens
            // at its own default location instead of withPath.
            val path = Prefs.getString("last_license_files_path")
            if (path.isEmpty()) {
                MaterialFilePicker().withActivity(this)
                    .withCloseMenu(true)
                    .withFilter(Pattern.compile(".*\\.(license)$"))
                    .withFilterDirectories(false)
                    .withTitle(getString(R.string.select_license_file))
                    .withRequestCode(REQUEST_CODE_LICENSE_FILE).start()
            } else {
                MaterialFilePicker().withActivity(this)
                    .withCloseMenu(true)
                    .withFilter(Pattern.compile(".*\\.(license)$")) // Filtering files and directories by file name using regexp
                    .withFilterDirectories(false)
                    .withPath(path).withTitle(getString(R.string.select_license_file))
                    .withRequestCode(REQUEST_CODE_LICENSE_FILE).start()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results for any other request code are left to super and ignored here.
        val filePath = if (requestCode == REQUEST_CODE_LICENSE_FILE) {
            data?.getStringExtra("result_file_path")
        } else return
        // A cancelled picker or an empty path only shows a toast; nothing is sent.
        if ((resultCode != Activity.RESULT_OK) || (filePath.isNullOrEmpty())) {
            toastShort(
                this,
                R.string.item_not_selected,
                Toasty.Type.ERROR
            )
        } else {
            // Remembers the chosen file's directory so the next picker opens there.
            data?.getStringExtra("result_file_directory")?.let {
                Prefs.putString(
                    "last_license_files_path", it
                )
            }
            progressDialog?.justShow()

            sendLicenseToDevice(filePath)
        }
    }

    private fun licenseReceived(license: MsgLicense) {
        // True only on an inactive-to-active change, e.g. previous message inactive and this one
        // active gives true; active followed by active gives false.
        val turnedOn = !isDeviceActive && license.isActive
        isDeviceActive = license.isActive
        // Calendar months are zero-based, so license month 3 becomes index 2 (March); the time of
        // day is discarded by LocalDate below.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.YEAR, license.year)
            set(Calendar.MONTH, license.month - 1)
            set(Calendar.DAY_OF_MONTH, license.day)
        }
        val date = LocalDate.fromDateFields(calendar.time)
        // LocalDate.toString gives the ISO form, e.g. 2031-03-15, which is sent as the end date in
        // the download request.
        endDateString = date.toString()

        if (requestUpdateLicense) {
            // Error codes: 0 means success, 1 means the file was rejected, and 2–4 mean a
            // corrupted key, with the code shown in the message; any other value is only logged.
            when (license.errorCode) {
                0 -> {
                    toastLong(this, R.string.license_updated, Toasty.Type.SUCCESS)
                    if (license.isActive) {
                        // The sound plays only when the license has just turned the device on.
                        if (turnedOn) SoundUtils.play(
                            this,
                            0,
                            SoundUtils.PlayType.StopAndPlay
                        )
                        // Refreshes device status, which updates partNumber and serialNumber
                        // through the observer.
                        viewModel.requestDeviceStatus()
                    }
                }
                1 -> toastLong(
                    this,
                    R.string.invalid_file_selected,
                    Toasty.Type.ERROR
                )
                2, 3, 4 -> toastLong(
                    this,
                    getString(R.string.license_key_corrupted, license.errorCode),
                    Toasty.Type.ERROR
                )
                else -> Timber.w("Unknown license response received! code:${license.errorCode}")
            }
            // On any failure code, return before redrawing, so the previous date and status stay
            // on screen.
            if (license.errorCode != 0) {
                progressDialog?.dismiss()
                return
            }
        }
        binding.txtExpireDate.text =
            getString(
                R.string.license_expire_date,
                license.year,
                license.month,
                license.day
            )
        binding.txtStatus.text = when {
            license.isActive -> {
                // Whole days from today to expiry, e.g. today the 10th and expiry the 12th gives
                // 2, so the card turns orange with the info card shown. A past date gives a
                // negative value, which falls into the green branch.
                val daysToExpire = Days.daysBetween(LocalDate.now(), date).days

                when (daysToExpire) {
                    in 0..3 -> {
                        binding.mcvLicense.setCardBackgroundColor(COLOR_ORANGE)
                        binding.mcvLicenseInfo.visibility = View.VISIBLE
                    }
                    else -> {
                        binding.mcvLicense.setCardBackgroundColor(COLOR_GREEN)
                        binding.mcvLicenseInfo.visibility = View.GONE
                    }
                }
                getString(R.string.active)
            }
            else -> {
                binding.mcvLicense.setCardBackgroundColor(Color.RED)
                binding.mcvLicenseInfo.visibility = View.VISIBLE
                getString(R.string.locked)
            }
        }
        progressDialog?.dismiss()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_call -> callSupporter()
            R.id.menu_download -> {
                // Downloading needs a network connection and all three values gathered earlier;
                // otherwise a warning toast appears.
                if (viewModel.isOnline() && serialNumber.isNotEmpty() && partNumber.isNotEmpty() && endDateString.isNotEmpty()) {
                    viewModel.getLicenseInfoResponse(
                        serialNumber,
                        partNumber,
                        endDateString
                    )
                } else {
                    // error no file to download
                    toastShort(
                        this,
                        R.string.no_file_to_download,
                        Toasty.Type.WARNING
                    )
                }
            }
        }
        // Returns true for every item, so the click is treated as handled even for ids not listed.
        return true
    }

    private fun sendLicenseToDevice(fullFileName: String) {
        // The connection state is passed in, and the view model decides whether to call
        // onRequestUpdateLicense or onError. The error path shows a dialog asking for a disconnect
        // and hides the spinner.
        viewModel.startUpdateLicense(fullFileName, viewModel.isConnectedDevice(),
            onRequestUpdateLicense = {
                requestUpdateLicense = true
            }, onError = {
                CustomDialog(
                    mContext = this,
                    titleResId = R.string.warning,
                    themeResId = R.style.Theme_AppCompat_Dialog_Alert,
                    mode = CustomDialog.DialogMode.ALERT
                ).apply {
                    addItem(ItemTextView(getString(R.string.disconnect_ant_msg)))
                    addItem(
                        ItemButtons(
                            getString(R.string.back), onClickListener = {
                                dismiss()
                            }
                        )
                    )
                    show()
                }
                progressDialog?.dismiss()
            }, onFinish = {
            }
        )
    }

    private fun callSupporter() {
        val intent = Intent(Intent.ACTION_VIEW)
        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than
        // placing the call.
        intent.data = Uri.parse("tel:5550100")
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        // Reuses the shared menu resource's second item as the Help entry and keeps it for id
        // comparison.
        itemHelp = menu.findItem(R.id.menu_item2).setTitle(R.string.help)
            .setIcon(R.drawable.ic_help)
            .setEnabled(true).setVisible(true)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // itemHelp is null until the menu is created, and in that case this branch cannot
            // match.
            itemHelp?.itemId -> this.startHelpActivity("setting-3")
        }
        return true
    }
}
