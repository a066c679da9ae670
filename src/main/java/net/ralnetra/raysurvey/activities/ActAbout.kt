/*
 * Shows the app's version and build date and, when a Bluetooth device is connected, asks it for
 * its license and its version, then fills placeholder rows as the replies come back through
 * onLicenseReceived and onJsonResponse. Both callbacks and the file-picker result share the row
 * fields, the adapter and the progress dialog. The update button opens a picker for ".license"
 * files, and onActivityResult sends the chosen file's bytes to the device. The reply then arrives
 * in onLicenseReceived, which the requestUpdateLicense flag switches into update-result handling.
 */
package net.ralnetra.raysurvey.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemImage
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.filepicker.MaterialFilePicker
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.showInternalErrorMsg
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort

import org.json.JSONException

import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived

import timber.log.Timber

class ActAbout : AppCompatActivity(), OnLicenseMessageReceived,
    OnIroJsonResponseReceived {

    /**
     * These three rows are created only in the connected branch of onCreate; otherwise they stay
     * null and the callbacks' safe calls leave the list untouched.
     */
    private var itemIroVersion: ItemTextView? = null
    private var itemStatus: ItemTextView? = null
    private var itemDate: ItemTextView? = null
    /**
     * Shown while a license reply is pending and dismissed by onLicenseReceived or when the
     * connection check fails.
     */
    private var progressDialog: CustomProgressDialog? = null
    private lateinit var mAdapter: DataAdapter
    /**
     * Set to true just before a license file is written, so the next license reply is checked for
     * an error code.
     */
    private var requestUpdateLicense: Boolean = false
    /**
     * Starts as true, so an active license in the first reply does not count as newly added; only
     * a change from inactive to active (false then true) plays the sound.
     */
    private var isDeviceActive: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basic_layout)


        val toolbar: Toolbar = findViewById(R.id.toolbar_top)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        setTitle(R.string.about)

        mAdapter = DataAdapter()
        val mRecyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        mRecyclerView.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = mLayoutManager
        progressDialog = CustomProgressDialog(this)
        progressDialog?.let {
            it.setStyle(0)
            it.setCancelable(true)
        }

        mAdapter.addItem(ItemImage(R.drawable.about_screen))
        mAdapter.addItem(ItemTextView(getString(R.string.version), "2.7.1", true, true))
        val sdf = SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH)
        // Formats a fixed epoch-millisecond value as the day, the English month name and the year.
        val builtOnDate: String = sdf.format(1617620499784L)
        mAdapter.addItem(ItemTextView(getString(R.string.built_on), builtOnDate, true, true))

        // hasInstance is checked first, so getInstance is called only when a service instance
        // exists.
        if (MyBluetoothService.hasInstance() && MyBluetoothService.getInstance().isConnected) {

            progressDialog?.justShow()

            // If either write fails, the error is only logged and the dialog stays open; it can
            // still be dismissed because it was made cancelable.
            try {
                MyBluetoothService.getInstance()
                    .writeData(MsgLicense.createLicenseRequest(), 10)
                MyBluetoothService.getInstance()
                    .writeData("get version".toByteArray(), 2)
            } catch (e: Exception) {
                Timber.e(e)
            }

            // Each row starts with the please-wait text and is updated in place by the callbacks.
            itemIroVersion = ItemTextView(getString(R.string.iro_version), getString(R.string.please_wait),
                true, true
            )
            itemStatus = ItemTextView(getString(R.string.device_status), getString(R.string.please_wait),
                true, true
            )
            itemDate = ItemTextView(getString(R.string.expire_date), getString(R.string.please_wait),
                true, true
            )

            itemIroVersion?.let { mAdapter.addItem(it) }
            itemStatus?.let { mAdapter.addItem(it) }
            itemDate?.let { mAdapter.addItem(it) }

        } else {
            toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.WARNING)
            mAdapter.addItem(ItemTextView(getString(R.string.gnss_sensor_not_connected)))
        }

        mAdapter.addItem(
            ItemButtons(
                getString(R.string.update_license),
                getString(R.string.back),
                { v: View? ->
                    when (v!!.id) {
                        // The listener branches on the clicked view's id: item_btn1 opens the
                        // picker, and any other id goes back.
                        R.id.item_btn1 -> {
                            val lastPath = Prefs.getString("last_license_files_path")
                            // With no stored directory the picker opens at its default location;
                            // otherwise it starts in the directory saved by onActivityResult. The
                            // filter accepts only names ending in ".license".
                            if (lastPath.isEmpty())
                                MaterialFilePicker()
                                    .withActivity(this@ActAbout)
                                    .withCloseMenu(true)
                                    .withFilter(Pattern.compile(".*\\.(license)$"))
                                    .withFilterDirectories(false)
                                    .withTitle(getString(R.string.select_license_file))
                                    .withRequestCode(REQUEST_CODE_LICENSE_FILE)
                                    .start()
                            else
                                MaterialFilePicker()
                                    .withActivity(this@ActAbout)
                                    .withCloseMenu(true)
                                    .withFilter(Pattern.compile(".*\\.(license)$"))
                                    .withFilterDirectories(false)
                                    .withPath(lastPath)
                                    .withTitle(getString(R.string.select_license_file))
                                    .withRequestCode(REQUEST_CODE_LICENSE_FILE)
                                    .start()
                        }
                        else -> onBackPressed()
                    }
                }
            )
        )

        mRecyclerView.adapter = mAdapter
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so each registration is paired while
        // the activity is started.
        ApplicationManager.register(this)
    }

    override fun onStop() {
        super.onStop()
        ApplicationManager.unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_LICENSE_FILE) {
            val filePath = data?.getStringExtra("result_file_path")

            // A cancelled pick or an empty path shows a warning, and nothing is sent.
            if (resultCode != RESULT_OK || filePath.isNullOrEmpty()) {
                toastShort(this, R.string.item_not_selected, Toasty.Type.WARNING)
                return
            }
            //update preference settings
            data?.getStringExtra("result_file_directory")?.let {
                Prefs.putString(
                    "last_license_files_path",
                    it
                )
            }
            try {
                progressDialog?.justShow()
                // A single read fills at most 1024 bytes, and only the bytes actually read are
                // sent. For example, a 300-byte file read in full gives len 300, and guidBuf[0,
                // 300) is written. If the stream is null, len is null and nothing is written.
                val uri = Uri.fromFile(File(filePath))
                val stream = contentResolver.openInputStream(uri)
                val guidBuf = ByteArray(1024)
                val len = stream?.read(guidBuf)
                stream?.close()

                // When the connection check fails, the flag stays unchanged and the dialog is
                // closed.
                if (MyBluetoothService.checkBluetoothConnection(this)) {
                    requestUpdateLicense = true
                    len?.let {
                        MyBluetoothService.getInstance()
                            .writeData(
                                MsgLicense.createActiveLicenseRequest(guidBuf.copyOfRange(0, len)),
                                10
                            )
                    }
                } else
                    progressDialog?.dismiss()

            } catch (e: Exception) {
                showInternalErrorMsg(this, e)
                Timber.e(e)
            }
        }
    }

    /**
     * Runs for every license reply, both the one requested in onCreate and the one that follows a
     * license file upload.
     */
    override fun onLicenseReceived(license: MsgLicense) {
        val isNewLicenseAdded = !isDeviceActive && license.isActive
        isDeviceActive = license.isActive

        // Without a pending update, the error code is ignored and the rows are filled straight
        // away.
        if (requestUpdateLicense) {
            when (license.errorCode) {
                0 -> {
                    toastLong(this, R.string.license_updated, Toasty.Type.SUCCESS)
                    if (license.isActive) {
                        if (isNewLicenseAdded)
                            SoundUtils.play(
                                this,
                                0,
                                SoundUtils.PlayType.StopAndPlay
                            )
                        // After a successful update that leaves the device active, the device
                        // status is requested again.
                        MyBluetoothService.requestDeviceStatus()
                    }
                }
                1 -> {
                    toastLong(this, R.string.invalid_file_selected, Toasty.Type.ERROR)
                }
                // Codes 2, 3 and 4 share one message, and the code number is formatted into the
                // text.
                2,
                3,
                4 -> {
                    toastLong(this, getString(R.string.license_key_corrupted, license.errorCode), Toasty.Type.ERROR)
                }
                else -> {
                    Timber.w("Unknown license response received! code:" + license.errorCode)
                }
            }
            // Any nonzero code, including unknown ones, closes the dialog and leaves the rows
            // unchanged.
            if (license.errorCode != 0) {
                progressDialog?.dismiss()
                return
            }
        }

        // Shown as day / month / year; Locale.US fixes how the digits are formatted.
        itemDate?.caption =
            String.format(Locale.US, "%d / %d / %d", license.day, license.month, license.year)
        itemStatus?.caption =
            getString(if (license.isActive) R.string.active else R.string.locked)
        // The items are changed in place, so the whole list is refreshed to redraw them.
        mAdapter.notifyDataSetChanged()
        progressDialog?.dismiss()
    }

    /**
     * Only GET/VERSION responses are used; all others are logged as warnings.
     */
    override fun onJsonResponse(cmdResponse: RayCmdResponse) {
        when {
            cmdResponse.reqType === RayRequestType.GET && cmdResponse.cmdType === RayCommandType.VERSION -> {
                val json = cmdResponse.jsonObject
                try {
                    // Reads the "vray" string inside the "version" object. If either key is
                    // missing, JSONException is logged and the row keeps its placeholder.
                    val version = json.getJSONObject("version").getString("vray")
                    itemIroVersion?.caption = version
                    mAdapter.notifyDataSetChanged()
                } catch (e: JSONException) {
                    Timber.e(e)
                }
            }
            else                                                                     -> {
                Timber.w("Invalid response:$cmdResponse")
            }
        }
    }

    companion object {
        /**
         * Passed to the picker and matched in onActivityResult to recognise its result.
         */
        private const val REQUEST_CODE_LICENSE_FILE = 0
    }
}
