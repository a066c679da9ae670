/*
 * Shows the log files stored on a connected device and lets the user select files to delete or
 * copy, close the active log file, and choose a sort order. bindView checks the connection, shows
 * a spinner and asks the view model for the file roots, operation mode and config. A successful
 * file-list response rebuilds logFilesList, and addToAdapter splits that list into two
 * DataAdapters, one for internal storage and one for the SD card, which the tab fragments attach
 * to their RecyclerViews. Delete and copy send the checked names from the current tab's adapter,
 * and general responses with command type 13 finish them. A successful delete triggers a fresh
 * file-list request.
 */
package net.ralnetra.raysurvey.ui.logfiles

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.CustomRadioGroup
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemRadioButton
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityLogFilesBinding
import net.ralnetra.raysurvey.databinding.FragmentLogFilesBinding
import net.ralnetra.raysurvey.ui.main.DeviceState
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import org.json.JSONException
import ralnetra.com.irobluetoothconnector.messages.MsgGeneralResponse
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import timber.log.Timber

@AndroidEntryPoint
class ActivityLogFiles :
    Hilt_ActivityLogFiles<ActivityLogFilesBinding>(
        R.string.log_files,
        ActivityLogFilesBinding::inflate
    ), Toolbar.OnMenuItemClickListener {

    /**
     * Set to true when the operation config reports BASE mode and never set back to false here.
     * While true, the close-log-files menu refuses to deactivate the active log file.
     */
    private var isBase = false
    private lateinit var mInternalAdapter: DataAdapter
    private lateinit var mSDCardAdapter: DataAdapter
    private var progressDialog: CustomProgressDialog? = null
    private lateinit var sortMenu: MenuItem
    /**
     * Stays false until a file-list response contains an "active" key. Until then the copy button
     * only shows a warning.
     */
    private var supportCopy = false
    /**
     * Read from Prefs on every access, so a change saved by the sort dialog takes effect at the
     * next addToAdapter call. The default is descending.
     */
    private val sortBy: Int
        get() = Prefs.getInt("LOG_FILES_SORT_BY", SORT_BY_DATE_DESC)
    private val viewModel: LogFilesViewModel by viewModels()
    /**
     * Rebuilt on each successful file-list response. The close-log-files menu also checks it for
     * an active item.
     */
    private val logFilesList: MutableList<LogFileItem> = mutableListOf()
    /**
     * Follows the selected tab, with position 0 meaning internal storage. It picks which adapter
     * getSelectedNames reads, and its negation is passed to the view model as the SD-card flag for
     * delete and copy.
     */
    private var isInternalStorage = true


    override fun bindView() {

        binding.bottomAppBar.setOnMenuItemClickListener(this)

        // Both adapters are created before the connection check so that getInternalViews never
        // touches an uninitialised lateinit adapter.
        mInternalAdapter = DataAdapter()
        mSDCardAdapter = DataAdapter()

        // When no device is connected the screen closes at once, and the return skips every
        // request and observer below.
        if (!viewModel.isConnectedDevice()) {
            toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.ERROR)
            onBackPressed()
            return
        }

        // The spinner stays visible until jsonResponse dismisses it on the first command response.
        progressDialog = CustomProgressDialog(this).apply {
            setStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(true)
            justShow()
        }

        viewModel.requestFileRoots()
        viewModel.getOperationMode()

        viewModel.rayCommand.observe(this) {
            jsonResponse(it)
        }
        viewModel.generalCommand.observe(this) {
            generalResponseReceived(it)
        }
        viewModel.operationConfig.observe(this) {
            if (it.operationMode == OperationConfig.OperationMode.BASE) {
                isBase = true
            }
        }
        // Copy needs both supportCopy and at least one checked file on the current tab.
        binding.fabCopy.setOnClickListener {
            if (supportCopy) {
                val s = getSelectedNames()
                if (s.isNotEmpty()) {
                    copyFiles(s)
                } else {
                    // File item not selected
                    toastShort(this, R.string.item_not_selected, Toasty.Type.ERROR)
                }
            } else {
                toastShort(
                    this,
                    R.string.didnt_support_copy,
                    Toasty.Type.WARNING
                )
            }
        }

        // The SD card tab is added only for the RAY_MAX model. With any other model the tab bar is
        // hidden and the pager gets a single page.
        binding.tabLayout.apply {
            addTab(newTab().setText(getString(R.string.internal).uppercase(Locale.ENGLISH)))
            if (DeviceState.deviceModel == DeviceState.DeviceModel.RAY_MAX)
                addTab(newTab().setText(getString(R.string.sd_card).uppercase(Locale.ENGLISH)))
            else visibility = View.GONE
            tabGravity = TabLayout.GRAVITY_FILL
        }
        // tabCount is read after the tabs are added, so the pager has one or two pages.
        val adapter = PagerAdapter(supportFragmentManager, binding.tabLayout.tabCount)
        binding.viewPager.adapter = adapter
        binding.viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                binding.tabLayout
            )
        )
        // Swiping the pager selects the matching tab through TabLayoutOnPageChangeListener, so
        // isInternalStorage is updated here for both taps and swipes.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                binding.viewPager.currentItem = tab.position
                isInternalStorage = tab.position == 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        viewModel.requestConfig()
        // isSDCard true moves the pager to page 1, the SD card tab, and false moves it to page 0.
        // A null value leaves the page unchanged.
        viewModel.config.observe(this) {
            it.isSDCard?.also {
                val i: Int = if (it) 1 else 0
                binding.viewPager.currentItem = i
            }
        }

    }

    /**
     * Inflates the list layout and asks the hosting activity to attach the internal-storage
     * adapter. If the host is not an ActivityLogFiles, the safe cast gives null and the list stays
     * unbound.
     */
    class InternalFragment : Fragment() {
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val binding = FragmentLogFilesBinding.inflate(inflater)

            (activity as ActivityLogFiles?)?.getInternalViews(binding, true)
            return binding.root
        }
    }

    /**
     * Same as InternalFragment, but it binds the SD card adapter by passing false.
     */
    class SDCardFragment : Fragment() {
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val binding = FragmentLogFilesBinding.inflate(inflater)

            (activity as ActivityLogFiles?)?.getInternalViews(binding, false)
            return binding.root
        }
    }

    /**
     * Called by both fragments each time their view is created. It binds the shared adapter that
     * belongs to the activity, so items rebuilt by addToAdapter show up without rebinding.
     */
    fun getInternalViews(binding: FragmentLogFilesBinding, isInternal: Boolean) {
        binding.recyclerView.setHasFixedSize(true)
        // use a linear layout manager
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = mLayoutManager
        binding.recyclerView.adapter = if (isInternal) mInternalAdapter else mSDCardAdapter
    }

    /**
     * Every response dismisses the spinner. Only a successful FILES GET response fills the list;
     * any other response shows an error and closes the screen.
     */
    private fun jsonResponse(cmdResponse: RayCmdResponse) {
        progressDialog?.dismiss()
        if (cmdResponse.cmdType === RayCommandType.FILES && cmdResponse.reqType === RayRequestType.GET && cmdResponse.isSuccess) {
            try {
                logFilesList.clear()
                val jsonArray = cmdResponse.jsonObject?.getJSONArray("files")
                // An empty "files" array refreshes the adapters and returns before supportCopy or
                // the adapters' contents are touched. If jsonObject is null, jsonArray is null and
                // this test is false, so supportCopy becomes false and addToAdapter runs with an
                // empty list.
                if (jsonArray?.length() == 0) {
                    mInternalAdapter.updateUI()
                    mSDCardAdapter.updateUI()
                    return
                }
                // The presence of "active" is what enables copying. Its value is matched whole or
                // after a "/" below, so an active path "/logs/a.log" marks the file named "a.log".
                supportCopy = cmdResponse.jsonObject?.has("active") ?: false
                val s =
                    if (supportCopy) cmdResponse.jsonObject?.getString("active").toString() else ""
                jsonArray?.let { array ->
                    for (i in 0 until array.length()) {
                        val `object` = array.getJSONObject(i)
                        // Only the presence of the "sdcard" key marks a file as stored on the SD
                        // card; its value is not read.
                        val isSDCard = `object`.has("sdcard")
                        val name = `object`.getString("name")
                        val item = LogFileItem(name, isSDCard = isSDCard)
                        // With s = "/logs/a.log", the name "a.log" matches but "b.log" does not.
                        // An active SD card file of size "12K" gets the caption "SDCard-" followed
                        // by the active-file string formatted with "12K". An inactive one gets
                        // "SDCard-12K".
                        if (s.isNotEmpty() && (s == name || s.endsWith("/$name"))) {
                            item.isActive = true
                            item.caption = ((if (isSDCard) "SDCard-" else "")
                                    + getString(
                                R.string.log_file_active,
                                `object`.getString("size")
                            )
                                    )

                        } else
                            item.caption = ((if (isSDCard) "SDCard-" else "")
                                    + `object`.getString("size")
                                    )

                        logFilesList.add(item)
                    }
                }
                addToAdapter()
            } catch (e: JSONException) {
                Timber.e(e)
                toastLong(
                    this,
                    String.format(
                        Locale.ENGLISH,
                        getString(R.string.internal_error_msg),
                        e.message
                    ),
                    Toasty.Type.ERROR
                )
                onBackPressed()
            }
        } else {
            toastLong(
                this,
                String.format(
                    Locale.ENGLISH,
                    getString(R.string.internal_error_msg),
                    "Json Command Error"
                ),
                Toasty.Type.ERROR
            )
            onBackPressed()
        }
    }

    /**
     * Rebuilds both adapters from logFilesList. The list is sorted by the name string, ascending
     * when the preference is SORT_BY_DATE_ASC and descending otherwise. For example, "b.log",
     * "a.log" becomes "a.log", "b.log" in ascending order.
     */
    private fun addToAdapter() {
        mInternalAdapter.clear()
        mSDCardAdapter.clear()
        if (sortBy == SORT_BY_DATE_ASC) {
            if (logFilesList.size > 1)
                logFilesList.sortBy { it.name }
        } else {
            if (logFilesList.size > 1)
                logFilesList.sortByDescending { it.name }
        }
        logFilesList.forEach {
            val c: ItemCheckBox = ItemCheckBox(it.name)
            c.setChecked(false)
            if (it.isActive) {
                c.caption = it.caption
                // The active file gets an empty tag and a listener that unchecks it at once, so it
                // never stays checked and never adds its name to a selection.
                c.bindTag("")
                // The active log file cannot be selected
                c.setListener { buttonView, isChecked ->
                    if (isChecked) {
                        c.setChecked(false)
                        buttonView.isChecked = false
                    }
                }
            } else {
                c.caption = it.caption
                // The tag carries the file name; getSelectedNames joins these tags into the string
                // sent for delete or copy.
                c.bindTag(it.name)
            }

            // Each item goes into exactly one adapter, chosen by its isSDCard flag.
            if (it.isSDCard) mSDCardAdapter.addItem(c)
            else mInternalAdapter.addItem(c)
        }
        mSDCardAdapter.updateUI()
        mInternalAdapter.updateUI()
    }

    /**
     * Reads only the adapter of the current tab and prefixes each checked tag with a space.
     * Checking "a.log" and "b.log" gives " a.log b.log"; with nothing checked the result is empty,
     * which callers treat as no selection.
     */
    private fun getSelectedNames(): String {
        var s = ""
        if (isInternalStorage) {
            for (i in 0 until mInternalAdapter.getItemCount()) {
                val item = mInternalAdapter.getItem(i)
                if (item != null && item is ItemCheckBox) {
                    val centerText = item as ItemCheckBox
                    if (centerText.isChecked) {
                        s += " " + centerText.tag
                    }
                }
            }
        } else {
            for (i in 0 until mSDCardAdapter.getItemCount()) {
                val item = mSDCardAdapter.getItem(i)
                if (item != null && item is ItemCheckBox) {
                    val centerText = item as ItemCheckBox
                    if (centerText.isChecked) {
                        s += " " + centerText.tag
                    }
                }
            }
        }
        return s
    }

    /**
     * Delete leaves the spinner cancelable. The spinner stays up until the refreshed file list
     * arrives, or until a failed delete response dismisses it.
     */
    private fun deleteFiles(names: String) {
        progressDialog?.setCancelable(true)
        progressDialog?.justShow()
        viewModel.deleteFiles(names, !isInternalStorage)
    }

    /**
     * Copy makes the spinner non-cancelable, and only the sub command 2 response in
     * generalResponseReceived dismisses it.
     */
    private fun copyFiles(names: String) {
        progressDialog?.setCancelable(false)
        progressDialog?.justShow()
        viewModel.copyFiles(names, !isInternalStorage)
    }


    private fun generalResponseReceived(msg: MsgGeneralResponse) {
        // File system command: sub command 1 deletes files, 2 copies them; response code 0 is success
        if (msg.commandType == 13) {
            if (msg.subCommandType == 1) {
                // Files deleted
                if (msg.responseCode == 0) {
                    // Both adapters are emptied before the new file-list request, so deleted files
                    // vanish even if the next response holds an empty array.
                    mInternalAdapter.clear()
                    mSDCardAdapter.clear()
                    viewModel.requestFileRoots()
                } else {
                    progressDialog?.dismiss()
                }
            } else if (msg.subCommandType == 2) {
                progressDialog?.dismiss()
                if (msg.responseCode == 0)
                    toastLong(this, R.string.all_file_copied, Toasty.Type.SUCCESS)
                else
                // Failed to copy all or some of the files.
                    AlertDialog.show(
                        this, R.string.warning,
                        R.string.log_file_copy_failed,
                        CustomDialog.DialogMode.ALERT
                    )
            }
        }
    }

    /**
     * Only the sort action is handled here; the result still comes from the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_sort -> showSortConfigDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles the bottom app bar and always reports the click as consumed.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_delete -> deleteItems()
            R.id.menu_close_logfiles -> {
                // Deactivation is offered only when some listed file is active and the device is
                // not in BASE mode.
                if (logFilesList.any { it.isActive }) {
                    if (!isBase) {
                        val dialog =
                            CustomDialog(this, R.string.warning, mode = CustomDialog.DialogMode.WARNING)
                                .apply {
                                    addItem(
                                        ItemTextView(getString(R.string.do_you_want_deactivate_log_file))
                                    )
                                }
                        // Any button dismisses the dialog. Only the first button (item_btn1) acts,
                        // and it re-checks the connection at click time before closing the log
                        // files and requesting a fresh list.
                        val onClick: View.OnClickListener =
                            View.OnClickListener { v ->
                                when (v.id) {
                                    R.id.item_btn1 -> {
                                        if (viewModel.isConnectedDevice()) {
                                            viewModel.closeLogFiles()
                                            viewModel.requestFileRoots()
                                        } else {
                                            toastLong(
                                                this,
                                                R.string.disconnect_ant_msg,
                                                Toasty.Type.ERROR
                                            )
                                        }
                                    }
                                }
                                dialog.dismiss()
                            }
                        dialog.addItem(
                            ItemButtons(
                                getString(R.string.yes),
                                getString(R.string.no),
                                listener = onClick
                            )
                        )
                        dialog.show()
                    } else {
                        toastLong(
                            this,
                            R.string.not_possible_deactivate_base_mode,
                            Toasty.Type.ERROR
                        )
                    }
                } else {
                    toastLong(this, R.string.no_activated_log_files, Toasty.Type.ERROR)
                }
            }
        }
        return true
    }

    /**
     * Shares the selection rule with the copy button: an empty selection only shows a toast.
     */
    private fun deleteItems() {
        val s = getSelectedNames()
        if (s.isNotEmpty()) {
            deleteFiles(s)
        } else {
            // File item not selected
            toastShort(this, R.string.item_not_selected, Toasty.Type.ERROR)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.log_files_top_menu, menu)
        sortMenu = menu.findItem(R.id.action_sort)
        return true
    }

    /**
     * Each radio button's tag holds its sort constant, and the current preference preselects the
     * matching button. Apply (item_btn1) saves the selected tag and re-sorts the current list
     * without asking the device again; Back only dismisses.
     */
    private fun showSortConfigDialog() {
        val dialog = CustomDialog(this, R.string.sort_by, mode = CustomDialog.DialogMode.NORMAL)
        val adapter: DataAdapter = dialog.adapter
        val radioGroup = CustomRadioGroup(adapter)
        val itemRadio1 = ItemRadioButton(getString(R.string.date_asc), group = radioGroup)
        val itemRadio2 = ItemRadioButton(getString(R.string.date_desc), group = radioGroup)
        itemRadio1.bindTag(SORT_BY_DATE_ASC)
        itemRadio2.bindTag(SORT_BY_DATE_DESC)
        dialog.addItem(itemRadio1)
        dialog.addItem(itemRadio2)
        when (sortBy) {
            SORT_BY_DATE_ASC -> radioGroup.setRadioChecked(itemRadio1)
            SORT_BY_DATE_DESC -> radioGroup.setRadioChecked(itemRadio2)
        }
        val onClick: View.OnClickListener =
            View.OnClickListener { v ->
                when (v.id) {
                    R.id.item_btn1 -> {
                        val selectedItem = radioGroup.getSelectedItem()
                        Prefs.putInt(
                            "LOG_FILES_SORT_BY", selectedItem?.tag as Int
                        )
                        addToAdapter()
                    }
                }
                dialog.dismiss()
            }
        dialog.addItem(
            ItemButtons(
                getString(R.string.apply),
                getString(R.string.back),
                listener = onClick
            )
        )
        dialog.show()
    }

    /**
     * name serves as both the sort key and the selection tag. caption is the text shown with the
     * check box, already prefixed for SD card files.
     */
    data class LogFileItem(
        val name: String,
        var caption: String = "",
        var isSDCard: Boolean,
        var isActive: Boolean = false,
    )

    /**
     * Page 0 is internal storage and page 1 is the SD card; any other position gets an empty
     * Fragment. The count comes from the tab count, so with one tab only page 0 exists.
     */
    inner class PagerAdapter(fm: FragmentManager, private val mNumOfTabs: Int) :
        FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> return InternalFragment()
                1 -> return SDCardFragment()
                else -> Fragment()
            }
        }

        override fun getCount(): Int {
            return mNumOfTabs
        }
    }


    /**
     * These values are stored in Prefs under "LOG_FILES_SORT_BY", so changing them changes the
     * meaning of values already saved.
     */
    companion object {
        private const val SORT_BY_DATE_ASC = 0
        private const val SORT_BY_DATE_DESC = 1
    }
}
