/*
 * Shows the log files held on the Bluetooth-connected receiver and lets the user delete or copy
 * the checked ones. onCreate sends a "get files root" request. The JSON reply arrives in
 * onJsonResponse, which builds one checkbox row per file and then a row of buttons. The buttons
 * collect the checked names through getSelectedNames and send a type-13 delete or copy request,
 * and onGenResponseReceived handles the result. A successful delete clears the list and requests
 * it again, so the same cycle repeats. The adapter and the progress dialog are shared by all of
 * these steps.
 */
package net.ralnetra.raysurvey.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.IOException
import java.util.Locale
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.showInternalErrorMsg
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import org.json.JSONException
import ralnetra.com.irobluetoothconnector.IroBluetoothReader
import ralnetra.com.irobluetoothconnector.messages.MsgGeneralResponse
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.files.MsgFiles
import timber.log.Timber

/**
 * Two callback interfaces are implemented: JSON command replies carry the file list, and general
 * responses carry the delete and copy results.
 */
class ActivityLogFiles : AppCompatActivity(), OnIroJsonResponseReceived,
    IroBluetoothReader.OnGeneralResponseReceived {

    private lateinit var mAdapter: DataAdapter
    /**
     * This stays null when onCreate returns early because no link is connected, so every later use
     * goes through a null-safe call.
     */
    private var progressDialog: CustomProgressDialog? = null
    private var locale: Locale? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basic_layout)
        setTitle(R.string.log_files)
        val toolbar: Toolbar = findViewById(R.id.toolbar_top)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        toolbar.setNavigationOnClickListener { v: View? -> onBackPressed() }
        locale = ApplicationManager.getLocale()
        mAdapter = DataAdapter()
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = mAdapter
        // The adapter and list are set up before this check, but on the early return no dialog is
        // created and no request is sent.
        if (!MyBluetoothService.isBltConnected()) {
            toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.ERROR)
            onBackPressed()
            return
        }
        progressDialog = CustomProgressDialog(this)
        progressDialog!!.setStyle(ProgressDialog.STYLE_SPINNER)
        // The dialog is cancelable, so the user can close the spinner if no file list ever
        // arrives.
        progressDialog!!.setCancelable(true)
        progressDialog!!.justShow()
        try {
            // Request the file list of the receiver's root folder
            MyBluetoothService.getInstance()
                .writeData("get files root".toByteArray(), 2)
        } catch (e: Exception) {
            // A failed write is only logged, and the spinner stays up until the user cancels it.
            Timber.e(e)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration with ApplicationManager is held only between onStart and onStop, and
        // released in the matching onStop.
        ApplicationManager.register(this)
    }

    override fun onStop() {
        super.onStop()
        ApplicationManager.unregister(this)
    }

    override fun onJsonResponse(cmdResponse: RayCmdResponse) {
        // The spinner is dismissed before validation, so any reply ends it, including an error
        // reply.
        progressDialog?.dismiss()
        // Only a successful FILES/GET reply is accepted; any other reply shows an internal error
        // and leaves the screen.
        if (cmdResponse.cmdType != RayCommandType.FILES || cmdResponse.reqType != RayRequestType.GET || !cmdResponse.isSuccess) {
            val internalError =
                String.format(getString(R.string.internal_error_msg), "Json Command Error")
            toastLong(this, internalError, Toasty.Type.ERROR)
            onBackPressed()
            return
        }
        try {
            val files = cmdResponse.jsonObject.getJSONArray("files")
            // An empty array adds no rows and no button row. After deleting every file, the
            // adapter was already cleared, so the screen ends up empty.
            if (files.length() == 0) {
                mAdapter.notifyDataSetChanged()
                return
            }
            // The "active" key is optional, and activeFile stays empty when it is absent, which
            // routes every row to the plain branch below.
            val hasActiveFile = cmdResponse.jsonObject.has("active")
            var activeFile = ""
            if (hasActiveFile) {
                activeFile = cmdResponse.jsonObject.getString("active")
            }
            for (i in 0 until files.length()) {
                val file = files.getJSONObject(i)
                val fileName = file.getString("name")
                val itemCheckBox = ItemCheckBox(fileName)
                itemCheckBox.isChecked = false
                if (activeFile.isNotEmpty()) {
                    // Matched whole or after a "/", so an "active" value carrying a path prefix
                    // still marks the bare file name from the list.
                    if (activeFile == fileName || activeFile.endsWith("/$fileName")) {
                        // The active row's caption uses a formatted string around the size, while
                        // other rows show the raw size value.
                        itemCheckBox.setCaption(getString(R.string.log_file_active, file.getString("size")))
                        // The tag is what getSelectedNames sends to the receiver, so only
                        // non-active rows carry their file name as the tag.
                        itemCheckBox.bindTag("")
                        // The active log file cannot be selected
                        itemCheckBox.setListener { buttonView, isChecked ->
                            if (isChecked) {
                                itemCheckBox.isChecked = false
                                buttonView.isChecked = false
                            }
                        }
                    } else {
                        itemCheckBox.setCaption(file.getString("size"))
                        itemCheckBox.bindTag(fileName)
                    }
                } else {
                    itemCheckBox.setCaption(file.getString("size"))
                    itemCheckBox.bindTag(fileName)
                }
                mAdapter.addItem(itemCheckBox)
            }
            // The button row is added after all the checkbox rows. The copy label is passed only
            // when the reply had an "active" key; otherwise null is passed in its place.
            mAdapter.addItem(
                ItemButtons(
                    getString(R.string.delete),
                    if (hasActiveFile) getString(R.string.copy) else null,
                    getString(R.string.back), { btn: View ->
                        if (btn.id == R.id.item_btn1) {
                            // Clicks are told apart by view ID: item_btn1 deletes, item_btn2
                            // copies, and any other ID goes back.
                            val fileNames = getSelectedNames(mAdapter)
                            if (fileNames.isNotEmpty()) {
                                deleteFiles(fileNames)
                            } else {
                                toastShort(
                                    this,
                                    R.string.item_not_selected,
                                    Toasty.Type.WARNING
                                )
                            }
                        } else if (btn.id == R.id.item_btn2) {
                            val fileNames = getSelectedNames(mAdapter)
                            if (fileNames.isNotEmpty()) {
                                copyFiles(fileNames)
                            } else {
                                toastShort(
                                    this,
                                    R.string.item_not_selected,
                                    Toasty.Type.WARNING
                                )
                            }
                        } else {
                            onBackPressed()
                        }
                    }
                )
            )
            mAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            Timber.e(e)
            val internalError = String.format(getString(R.string.internal_error_msg), e.message)
            toastLong(this, internalError, Toasty.Type.ERROR)
            onBackPressed()
        }
    }

    /**
     * Every checked checkbox adds a space and then its tag, and the button row and any other
     * non-checkbox items are skipped. For example, with a.log and b.log checked, the result is "
     * a.log b.log". The result is empty when nothing is checked, and the callers test for that.
     */
    private fun getSelectedNames(dataAdapter: DataAdapter): String {
        var fileNames = ""
        val size = dataAdapter.itemCount
        for (i in 0 until size) {
            val item = dataAdapter.getItem(i)
            if (item is ItemCheckBox && item.isChecked) {
                fileNames += " " + item.tag
            }
        }
        return fileNames
    }

    private fun deleteFiles(fileNames: String) {
        // Delete leaves the spinner cancelable, and a write failure is only logged.
        progressDialog?.setCancelable(true)
        progressDialog?.justShow()
        try {
            MyBluetoothService.getInstance().writeData(
                MsgFiles.createDeleteFileRequest(fileNames),
                13
            )
        } catch (e: IOException) {
            Timber.e(e)
        }
    }

    private fun copyFiles(fileNames: String) {
        // Copy makes the spinner non-cancelable. If the write fails, the spinner is dismissed and
        // an error is shown, since no response would arrive to close it.
        progressDialog?.setCancelable(false)
        progressDialog?.justShow()
        try {
            MyBluetoothService.getInstance().writeData(
                MsgFiles.createCopyFileRequest(fileNames),
                13
            )
        } catch (e: IOException) {
            Timber.e(e)
            progressDialog?.dismiss()
            showInternalErrorMsg(this, e)
        }
    }

    override fun onGenResponseReceived(msg: MsgGeneralResponse) {
        // Command type 13: file commands; sub type 1: delete, 2: copy
        if (msg.commandType == 13) {
            if (msg.subCommandType == 1) {
                // A response code of 0 means success. The spinner is not dismissed here; it stays
                // up until the refreshed list reaches onJsonResponse.
                if (msg.responseCode == 0) {
                    // The adapter is cleared first, so the rebuilt list and button row are not
                    // appended after the old rows.
                    mAdapter.clear()
                    try {
                        MyBluetoothService.getInstance()
                            .writeData("get files root".toByteArray(), 2)
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                } else {
                    // On a failed delete, the spinner closes and the rows, including any checked
                    // ones, stay as they were.
                    progressDialog?.dismiss()
                    showInternalErrorMsg(this, Exception("ResponseCode() != MsgGeneralResponse.RESPONSE_SUCCESS"))
                }
            } else if (msg.subCommandType == 2) {
                // Copy dismisses the spinner for both outcomes: success shows a toast, and failure
                // shows a warning dialog.
                progressDialog?.dismiss()
                if (msg.responseCode == 0) {
                    toastLong(this, R.string.all_file_copied, Toasty.Type.SUCCESS)
                } else {
                    AlertDialog.show(
                        this,
                        R.string.warning,
                        R.string.log_file_copy_failed,
                        CustomDialog.DialogMode.ALERT
                    )
                }
            }
        }
    }
}
