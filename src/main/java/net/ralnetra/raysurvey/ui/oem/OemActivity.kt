/*
 * Shows the device's OEM options and lets the user export them or send an OEM file to the device.
 * When the view is bound, the activity asks the view model for the options and observes its
 * response LiveData. A STATUS GET reply fills both the text view and the options field, and the
 * export menu writes that field to a file and shares it. The floating button opens a picker for
 * .oem files, and the picked path comes back through onActivityResult and goes to the view model's
 * updater.
 */
package net.ralnetra.raysurvey.ui.oem

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileOutputStream
import java.util.regex.Pattern
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.filepicker.MaterialFilePicker
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityOemBinding
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.ui.main.MainUIUtil
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.toastShort
import org.json.JSONException
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import timber.log.Timber

@AndroidEntryPoint
class OemActivity : Hilt_OemActivity<ActivityOemBinding>(
    R.string.device_oem,
    ActivityOemBinding::inflate
), Toolbar.OnMenuItemClickListener {

    private val viewModel: OemViewModel by viewModels()

    /**
     * Holds the last OEM options text from the device. It stays empty until a successful STATUS
     * GET reply arrives, and export writes whatever it holds at that moment, even when it is
     * empty.
     */
    private var options: String = ""

    override fun bindView() {
        binding.bottomAppBar.setOnMenuItemClickListener(this)

        // The request goes out before the observer below is attached. A reply that arrives first
        // is still delivered, because LiveData hands its latest value to a newly active observer.
        viewModel.requestOEMOptions()

        viewModel.rayCommand.observe(this) {
            // Every response hides the progress bar, whether or not it is the OEM reply.
            binding.progressBar.visibility = View.GONE
            commandReceived(it)
        }

        binding.fabSelectFile.setOnClickListener { openFilePickerForOEMFile() }
    }

    private fun commandReceived(cmdResponse: RayCmdResponse) {
        // A response missing either type counts as a failure and shows an error toast. A response
        // with both types but of any other kind is ignored.
        if (cmdResponse.reqType != null && cmdResponse.cmdType != null) {
            Timber.d(cmdResponse.toString())
            try {
                if (cmdResponse.cmdType == RayCommandType.STATUS
                        && cmdResponse.reqType == RayRequestType.GET) {
                    // A failed STATUS GET returns silently and leaves the previous text on screen.
                    if (cmdResponse.isSuccess) {
                        // A missing data object yields null, so the text becomes empty. A data
                        // object without the oem-options key throws JSONException, which is only
                        // logged.
                        val result = cmdResponse.getJsonObject("data")
                            ?.getString("oem-options")
                        options = result ?: ""
                        binding.txtOemInfo.text = options
                    } else return
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        } else {
            Timber.e("response is false! $cmdResponse")
            toastShort(R.string.can_not_get_oem_options, Toasty.Type.ERROR)
        }
    }

    private fun shareOem(options: String) {
        // The file name is fixed, so each export overwrites the previous file in the export folder
        // before it is shared.
        val pathINT = FileUtil.EXPORT_PATH + "oem-options.dat"
        val file = File(pathINT)
        FileOutputStream(file).use { it.write(options.toByteArray()) }
        MainUIUtil(this).shareFile("oem-options", "dat", pathINT)
    }

    private fun openFilePickerForOEMFile() {
        // creating a file picker object and setting its properties
        //get last opened directory
        val lastDir = Prefs.getString("KEY_LAST_OEM_LICENSE_PATH")
        // With no saved directory the picker opens at its default location. Otherwise it starts in
        // the folder where the last OEM file was chosen.
        if (lastDir.isEmpty()) {
            MaterialFilePicker()
                .withActivity(this)
                .withCloseMenu(true)
                .withFilter(Pattern.compile(".*\\.(oem)$")) // Filtering files and directories by file name using regexp
                .withFilterDirectories(false)
                .withTitle(this.getString(R.string.select_license_file))
                .withRequestCode(1)
                .start()
        } else {
            MaterialFilePicker()
                .withActivity(this)
                .withCloseMenu(true)
                .withFilter(Pattern.compile(".*\\.(oem)$")) // Filtering files and directories by file name using regexp
                .withFilterDirectories(false)
                .withPath(lastDir) // Set current directory
                .withTitle(this.getString(R.string.select_license_file))
                .withRequestCode(1)
                .start()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This value matches the request code 1 given to the picker.
        if (requestCode == REQUEST_CODE_OEM_FILE) {
            val filePath = data?.getStringExtra("result_file_path")
            if (resultCode == Activity.RESULT_OK && !filePath.isNullOrEmpty()) {
                // The chosen directory is saved only on success, so a cancelled pick keeps the
                // earlier starting folder.
                data?.getStringExtra("result_file_directory")
                    ?.let { Prefs.putString("KEY_LAST_OEM_LICENSE_PATH", it) }
                sendOEMToDevice(filePath)
            } else {
                toastShort(R.string.item_not_selected, Toasty.Type.ERROR)
            }
        }
    }

    private fun sendOEMToDevice(path: String) {
        // The lambda runs when the updater reports an error. It shows an alert whose only button
        // closes it.
        viewModel.startUpdateOEM(path, viewModel.isConnectedDevice()) {
            CustomDialog(
                this,
                R.string.warning,
                R.style.Theme_AppCompat_Dialog_Alert,
                mode = CustomDialog.DialogMode.ALERT
            ).apply {
                addItem(ItemTextView(getString(R.string.disconnect_ant_msg)))
                addItem(ItemButtons(getString(R.string.back)) {
                    this.dismiss()
                })
            }.show()
        }
    }



    companion object{
        private const val REQUEST_CODE_OEM_FILE = 1

    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Returns true for every item, so clicks on other menu items are also consumed, with no
        // action.
        if (item.itemId == R.id.menu_export_oem) shareOem(options)
        return true
    }
}
