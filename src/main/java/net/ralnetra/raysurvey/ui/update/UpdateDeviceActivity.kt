/*
 * Shows a connected device's firmware version, asks a server whether a newer firmware exists, and
 * lets the user download it or pick a local .upg file before sending it to the device. bindView
 * wires view-model LiveData: the version and status observers fill in the fields that the
 * update-info request needs, and the first status emission while online triggers that request. Its
 * response either reveals a download button or reports that no new version exists. A finished
 * download or a file-picker result sets path, which the start button hands to the view model along
 * with callbacks. A successful send swaps the download area for a three-page help slider. While a
 * file is being sent, leaving the screen, picking a file and re-checking are all refused with a
 * warning.
 */
package net.ralnetra.raysurvey.ui.update

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import net.obnevik.ui.Toasty
import net.ralnetra.filepicker.MaterialFilePicker
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.api.responses.NetworkResponse
import net.ralnetra.raysurvey.databinding.ActivityUpdateDeviceBinding
import net.ralnetra.raysurvey.download.ErrorHandler
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.models.responses.ResponseModel
import net.ralnetra.raysurvey.ui.update.adapter.UpdatePagerAdapter
import net.ralnetra.raysurvey.update.DeviceUpdater
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import timber.log.Timber

/**
 * The Hilt base class receives the title string and the binding inflater. The activity also serves
 * as the bottom bar's menu listener and as the help slider's page listener.
 */
@AndroidEntryPoint
class UpdateDeviceActivity :
    Hilt_UpdateDeviceActivity<ActivityUpdateDeviceBinding>(
        R.string.update_device,
        ActivityUpdateDeviceBinding::inflate
    ), Toolbar.OnMenuItemClickListener, ViewPager.OnPageChangeListener {
    private val viewModel: UpdateDeviceViewModel by viewModels()
    /**
     * Stays -1 until the version observer delivers a pair whose first element is not -1.
     */
    private var currentVersion = -1
    /**
     * The URL and the checksum are set only from a successful response whose updateStatus is true.
     * The download button passes both as they are.
     */
    private var downloadUrl = ""
    private var responseCheckSum = ""
    /**
     * The part number and serial number come from the device status, and currentVersionText comes
     * from the version observer. Together they are the parameters of every update-info request,
     * including the one made from the menu.
     */
    private var partNumber = ""
    private var serialNumber = ""
    private var currentVersionText = ""
    /**
     * The file that the start button sends, or null when none is chosen. It is set by a completed
     * download or by the picker, and cleared by each successful info response and by a failed
     * pick.
     */
    private var path: String? = null
    /**
     * The index of the help slide on screen, from 0 to 2. onPageSelected and the Next and Prev
     * buttons keep it in step.
     */
    private var currentPage = 0
    private var itemHelp: MenuItem? = null
    /**
     * Makes the automatic info request happen at most once per activity instance, even if the
     * status observer fires again. The menu's check item does not consult it.
     */
    private var receivedResponse = false
    private val errorHandler by lazy { ErrorHandler() }
    private val adapter by lazy { UpdatePagerAdapter(this) }

    override fun bindView() {
        binding.bottomAppBar.setOnMenuItemClickListener(this)
        // Resets the updater lifecycle to UNKNOWN before anything else; onDestroy later sets
        // DESTROY.
        viewModel.setDeviceUpdaterLifeCycle(DeviceUpdater.LifeCycleState.UNKNOWN)
        // With no connected device the screen closes at once, and the return skips wiring every
        // observer and button.
        if (!viewModel.isConnectedDevice()) {
            toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.ERROR)
            onBackPressed()
            return
        }
        // If a download is already running, for example after the activity is recreated, the
        // progress panel replaces the download button so the UI matches that state.
        if (viewModel.isDownloading()) {
            binding.btnDownload.visibility = View.GONE
            binding.llNewVersion.visibility = View.GONE
            binding.clDownloadProgress.visibility = View.VISIBLE
        }
        viewModel.iroVersion.observe(this) {
            // -1 in the first element marks failure; the previous version and its text stay
            // untouched.
            if (it.first == -1) {
                toastShort(this, R.string.could_not_get_device_version, Toasty.Type.ERROR)
            } else {
                currentVersion = it.first
                binding.txtCurrentVersion.text = it.second
                currentVersionText = it.second
            }
        }
        viewModel.iroDeviceStatus.observe(this) {
            partNumber = it.partNumber
            serialNumber = it.serial
            // Requests only when online. If the first status arrives offline, the flag stays
            // false, so a later status emission can still trigger the request.
            if (!receivedResponse && viewModel.isOnline()) {
                viewModel.getDeviceInfoResponse(partNumber, currentVersionText, serialNumber)
                receivedResponse = true
            }
        }
        viewModel.deviceInfoResponse.observe(this) {
            when (it) {
                is NetworkResponse.Error -> {
                    showProgress(false)
                    val errorCode = it.errorCode
                    // An error without a code only hides the progress bar and shows no toast.
                    if (errorCode != null) {
                        toastShort(
                            this@UpdateDeviceActivity,
                            getString(errorHandler.getApiError(errorCode)),
                            Toasty.Type.ERROR
                        )
                    }
                }

                is NetworkResponse.Loading -> {
                    showProgress(true)

                }

                is NetworkResponse.Success -> {
                    // Any new result discards the chosen file and hides its panel, so the user has
                    // to download or pick again.
                    path = null
                    showProgress(false)
                    val firmwareUpdateResponse =
                        it.data as ResponseModel.FirmwareUpdateResponse?
                    if (firmwareUpdateResponse != null) {
                        binding.llSelectedFile.visibility = View.GONE
                        binding.txtDescription.text = ""
                        if (firmwareUpdateResponse.updateStatus) {
                            downloadUrl = firmwareUpdateResponse.firmwareUpdateInfo.url
                            responseCheckSum = firmwareUpdateResponse.firmwareUpdateInfo.chk
                            // Converts the byte count to MiB as a Double, for example 3145728 /
                            // 1048576 = 3.0, for the download_size format.
                            val fileSize =
                                firmwareUpdateResponse.firmwareUpdateInfo.size.toLong() / (1024.0 * 1024.0)
                            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                            // publishedAt is treated as seconds since the epoch and multiplied by
                            // 1000 for Date's milliseconds. SimpleDateFormat renders it in the
                            // device's default time zone, and Locale.ENGLISH fixes the digit
                            // style.
                            val releaseDate: String = sdf.format(
                                Date(
                                    firmwareUpdateResponse.firmwareUpdateInfo.publishedAt
                                        .toLong() * 1000
                                )
                            )
                            binding.llNewVersion.visibility = View.VISIBLE
                            binding.btnDownload.visibility = View.VISIBLE
                            binding.txtNewVersion.text = getString(
                                R.string.new_version,
                                firmwareUpdateResponse.firmwareUpdateInfo.version
                            )
                            binding.txtDescription.text =
                                firmwareUpdateResponse.firmwareUpdateInfo.description
                            binding.txtReleaseDate.text = getString(R.string.release_date, releaseDate)
                            binding.txtFileSize.text = getString(R.string.download_size, fileSize)
                        } else {
                            // No update is available: the panel still appears, but only with the
                            // no-new-version text and without a download button.
                            binding.llNewVersion.visibility = View.VISIBLE
                            binding.btnDownload.visibility = View.GONE
                            binding.txtNewVersion.text = getString(R.string.does_not_new_version)
                        }
                    }
                }
            }
        }

        binding.btnDownload.setOnClickListener {
            viewModel.startDownload(downloadUrl, responseCheckSum)
        }
        binding.btnCancel.setOnClickListener {
            viewModel.cancelDownload()
        }
        binding.btnCancelSendFile.setOnClickListener {
            viewModel.cancelUpdate()
            // Hides and resets the send progress right away rather than waiting for a callback
            // from the view model.
            binding.clSendFileProgress.visibility = View.GONE
            binding.sendFileProgress.progress = 0
        }
        binding.fabStartUpdate.setOnClickListener {
            if (path == null) {
                toastShort(this, R.string.file_did_not_selected, Toasty.Type.WARNING)
            } else {
                // Refuses a second transfer while one is running.
                if (!viewModel.isSendingUpdate()) {
                    // Judging by their bodies, the four lambdas handle, in order, a send error,
                    // the start of sending, progress in percent, and completion.
                    viewModel.startUpdate(path!!,
                        {
                            binding.clSendFileProgress.visibility = View.GONE
                            when (it) {
                                DeviceUpdater.Error.INVALID_FILE -> {
                                    toastShort(
                                        this,
                                        R.string.file_invalid,
                                        Toasty.Type.ERROR
                                    )
                                }
                                DeviceUpdater.Error.FAILED_TO_SEND -> {
                                    toastShort(
                                        this,
                                        R.string.failed_send_to_device,
                                        Toasty.Type.ERROR
                                    )
                                }
                                DeviceUpdater.Error.STORAGE_FULL -> {
                                    toastShort(
                                        this,
                                        R.string.storage_error,
                                        Toasty.Type.ERROR
                                    )
                                }
                            }
                        }, {
                            binding.clSendFileProgress.visibility = View.VISIBLE
                        }, {
                            binding.sendFileProgress.progress = it
                            binding.tvSendFileProgress.text = "$it%"
                        }, {
                            toastShort(this, R.string.sent_to_device, Toasty.Type.SUCCESS)
                            binding.clSendFileProgress.visibility = View.GONE
                            binding.sendFileProgress.progress = 0
                            // After a successful send, the download area gives way to the help
                            // slides.
                            showUpdateHelpSlides()
                        })
                } else {
                    toastShort(this, R.string.please_wait_send_file, Toasty.Type.WARNING)
                }
            }
        }
        // These observers mirror the download's life cycle: start hides the button, progress
        // updates the bar, and the end states restore or replace the panels.
        viewModel.downloadStart.observe(this) {
            binding.clDownloadProgress.visibility = View.VISIBLE
            binding.btnDownload.visibility = View.GONE
        }
        viewModel.downloadProgress.observe(this) { progress ->
            binding.downloadProgress.progress = progress
            binding.tvProgress.text = "$progress%"
        }
        viewModel.downloadComplete.observe(this) { pathName ->
            toastShort(this, R.string.download_complete, Toasty.Type.SUCCESS)
            // The downloaded file becomes path, so the start button can send it without using the
            // picker.
            path = pathName
            binding.llNewVersion.visibility = View.GONE
            binding.clDownloadProgress.visibility = View.GONE
            showUpdateFileInfo()
        }
        viewModel.downloadCancel.observe(this) {
            toastShort(this, R.string.download_cancel, Toasty.Type.WARNING)
            binding.clDownloadProgress.visibility = View.GONE
            // Cancel and error both bring back the download button so the user can retry with the
            // stored URL and checksum.
            binding.btnDownload.visibility = View.VISIBLE
        }
        viewModel.downloadError.observe(this) {
            toastShort(
                this,
                getString(errorHandler.getDownloadError(it)),
                Toasty.Type.ERROR
            )
            binding.clDownloadProgress.visibility = View.GONE
            binding.btnDownload.visibility = View.VISIBLE
        }
    }

    private fun showProgress(b: Boolean) {
        binding.progressBar.visibility = if (b) View.VISIBLE else View.GONE
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_select_file -> {
                if (!viewModel.isSendingUpdate()) {
                    // The picker opens in the last directory chosen, or in FileUtil.RAYSURVEY_PATH
                    // when nothing is stored.
                    val startPath = Prefs.getString("KEY_LAST_UPDATE_FILES_PATH")
                    MaterialFilePicker()
                        .withActivity(this)
                        .withCloseMenu(true)
                        .withFilter(Pattern.compile(".*\\.(upg)$"))
                        .withFilterDirectories(false)
                        .withPath(
                            startPath.takeIf { it.isNotEmpty() } ?: FileUtil.RAYSURVEY_PATH
                        )
                        .withTitle(getString(R.string.select_update_file))
                        .withRequestCode(REQUEST_CODE_IMPORT_UPDATE_FILE)
                        .start()
                } else {
                    toastShort(this, R.string.please_wait_send_file, Toasty.Type.WARNING)
                }
            }
            R.id.menu_check_update -> {
                if (viewModel.isOnline()) {
                    if (!viewModel.isSendingUpdate()) {
                        // Hides the previous result before asking again; a successful response
                        // shows the panel once more.
                        binding.llNewVersion.visibility = View.GONE
                        viewModel.getDeviceInfoResponse(
                            partNumber, currentVersionText, serialNumber
                        )
                    } else {
                        toastShort(this, R.string.please_wait_send_file, Toasty.Type.WARNING)
                    }

                } else
                    toastShort(this, R.string.check_network_connection, Toasty.Type.WARNING)

            }
        }
        // Every item counts as handled, including unmatched ones.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_IMPORT_UPDATE_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Reads the chosen file path from the picker's result extra; a null path counts as
                // no selection.
                val selectedFilePath = data.getStringExtra("result_file_path")
                Timber.d("selected file path is: $selectedFilePath")
                if (selectedFilePath == null) {
                    toastShort(this, R.string.item_not_selected, Toasty.Type.ERROR)
                    binding.llSelectedFile.visibility = View.GONE
                    path = null
                } else {
                    path = selectedFilePath
                    binding.llNewVersion.visibility = View.GONE
                    showUpdateFileInfo()
                    // The directory is stored only after a successful pick, so the next picker
                    // opens there.
                    val selectedDir = data.getStringExtra("result_file_directory")
                    if (selectedDir != null)
                        Prefs.putString("KEY_LAST_UPDATE_FILES_PATH", selectedDir)

                }
            } else {
                toastShort(this, R.string.item_not_selected, Toasty.Type.ERROR)
                binding.llSelectedFile.visibility = View.GONE
                path = null
            }
        }
        // The superclass receives every result, including this request code.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showUpdateFileInfo() {
        // Without a path the selected-file panel is left as it is.
        val pathName = path ?: return
        binding.llSelectedFile.visibility = View.VISIBLE
        val file = File(pathName)
        binding.txtFileName.text = getString(R.string.selected_file_name, file.name)
        // File.length gives bytes, and 0 for a file that does not exist; for example, 524288 bytes
        // gives 0.5 MiB.
        val fileSize = file.length() / (1024.0 * 1024.0)
        binding.txtSelectedFileSize.text = getString(R.string.file_size, fileSize)
    }

    fun showUpdateHelpSlides() {
        binding.clDownload.visibility = View.GONE
        binding.slidesContainer.visibility = View.VISIBLE
        adapter.initDots(binding.viewpagerDots)
        binding.viewPager.adapter = adapter
        binding.viewPager.addOnPageChangeListener(this)
        binding.viewPager.setCurrentItem(currentPage)
        binding.btnNext.setOnClickListener {
            // Next moves forward on pages 0 and 1. On page 2 it leaves through onBackPressed, so
            // that method's sending check still applies.
            when (currentPage) {
                0, 1 -> {
                    binding.viewPager.setCurrentItem(++currentPage, true)
                }
                2 -> {
                    onBackPressed()
                }
            }
        }
        binding.btnPrev.setOnClickListener {
            // Decrements currentPage before moving; onPageSelected hides this button on page 0 and
            // then sets currentPage to the real position.
            binding.viewPager.setCurrentItem(--currentPage, true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        // Reuses the generic menu_item1 entry as the help item by giving it a help icon and title.
        itemHelp = menu.findItem(R.id.menu_item1).apply {
            setIcon(R.drawable.ic_help)
            setTitle(R.string.help)
            isVisible = true
            isEnabled = true
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val jumpedID = item.itemId
        // Only the help item starts an action, yet true is returned for every item.
        if (itemHelp != null && jumpedID == itemHelp?.itemId) {
            startHelpActivity(this@UpdateDeviceActivity, "help-update_firmware")
        }
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * findViewWithTag matches by equals, so the dots must carry Integer tags. Every dot is
     * deselected first, and then only the current one is selected.
     */
    override fun onPageSelected(position: Int) {
        currentPage = position
        val size = adapter.count
        for (i in 0..size) {
            val dot: ImageButton? = binding.viewpagerDots.findViewWithTag(i)
            dot?.isSelected = false
        }
        val selected: ImageButton? = binding.viewpagerDots.findViewWithTag(position)
        selected?.isSelected = true

        when (position) {
            0 -> {
                binding.btnPrev.visibility = View.GONE
                binding.btnNext.text = getString(R.string.next)
            }
            1 -> {
                binding.btnPrev.visibility = View.VISIBLE
                binding.btnNext.text = getString(R.string.next)
            }
            // The last page changes only the Next label; Prev keeps the visibility that page 1
            // set.
            2 -> {
                binding.btnNext.text = getString(R.string.finish)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the updater the screen is gone, after the superclass has finished its own
        // teardown.
        viewModel.setDeviceUpdaterLifeCycle(DeviceUpdater.LifeCycleState.DESTROY)
    }

    override fun onBackPressed() {
        // While a file is being sent, back is blocked with a warning. The same check covers the
        // Finish button and the disconnected-device exit in bindView.
        if (!viewModel.isSendingUpdate()) {
            super.onBackPressed()
        } else {
            toastShort(this, R.string.please_wait_send_file, Toasty.Type.WARNING)
        }
    }

    companion object {
        /**
         * Identifies the file-picker result in onActivityResult.
         */
        private const val REQUEST_CODE_IMPORT_UPDATE_FILE = 0
    }
}
