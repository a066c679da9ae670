/*
 * Shows the stored projects as a list of radio cards and lets the user open, edit, delete or
 * create one, with export and import reached through a separate fragment menu. bindView wires the
 * adapter, the card radio group and the bottom bar, then reloadList fills the list from FileUtil,
 * filtered by search text and sorted by a mode kept in Prefs. The checked card in customRadioGroup
 * is the shared selection that onMenuItemClick, deleteProject and the edit callback all read, and
 * onCheckedChanged shows or hides the bottom bar actions to match it. Creating or opening a
 * project reopens it through the view model, sets RESULT_OK and finishes the activity. Leaving by
 * back reconfigures GeoidGridManager from the current project model.
 */
package net.ralnetra.raysurvey.ui.project

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import net.ralnetra.filepicker.MaterialFilePicker
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityProjectBinding
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.files.imports.ImportUtil
import net.ralnetra.raysurvey.manager.GeoidGridManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.ui.dialogs.project.ProjectsDialogFragment
import net.ralnetra.raysurvey.ui.main.MainUIUtil
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.ProjectsUtil
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.showInternalErrorMsg
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toStringDateTime
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.CustomRadioCardGroup
import net.obnevik.ui.items.CustomRadioGroup
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemRadioButton
import net.obnevik.ui.items.ItemRadioCard
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemTrimmedEditText
import saman.zamani.persiandate.PersianDate
import saman.zamani.persiandate.PersianDateFormat
import timber.log.Timber
import java.util.regex.Pattern

@AndroidEntryPoint
class ActProject : Hilt_ActProject<ActivityProjectBinding>(
    R.string.project,
    ActivityProjectBinding::inflate
),
    Toolbar.OnMenuItemClickListener,
    CustomRadioCardGroup.OnCheckedListener {

    /**
     * Holds one ItemRadioCard per listed project; reloadList clears and refills it on every search
     * or sort change.
     */
    private lateinit var mAdapter: DataAdapter

    private val viewModel: ProjectViewModel by viewModels()
    /**
     * Non-null only while the export/import menu is showing; showMenu checks it so a second tap
     * does not stack another fragment.
     */
    private var menuDialogFragment: ProjectsDialogFragment? = null

    private lateinit var itemEdit: MenuItem
    private lateinit var itemOpen: MenuItem
    private lateinit var itemDelete: MenuItem
    private lateinit var customRadioGroup: CustomRadioCardGroup
    private lateinit var linearLayoutManager: LinearLayoutManager


    /**
     * Starts from the saved mode, falling back to date descending; reloadList updates both this
     * field and the stored preference.
     */
    private var sortBy = Prefs.getInt("project_sort_by", SORT_BY_DATE_DESC)


    /**
     * Only zones with a positive zone number are offered, and spinner positions in the create
     * dialog index straight into this list to pick the wkid.
     */
    private val coordinateSystems = UTMZone.values().filter { it.zone > 0 }
    /**
     * Compared with UTMZone.id in currentUTMIndex to preselect the spatial reference when a new
     * project is created.
     */
    private var currentZoneId = 0

    /**
     * The sort constants double as radio tags in the sort dialog and as the value persisted under
     * "project_sort_by".
     */
    companion object {
        private const val SORT_BY_NAME_ASC = 0
        private const val SORT_BY_NAME_DESC = 1
        private const val SORT_BY_DATE_ASC = 2
        private const val SORT_BY_DATE_DESC = 3

        /**
         * Matched in onActivityResult to recognise the file picker's result.
         */
        private const val REQUEST_CODE_IMPORT_PROJECT = 0
    }

    override fun bindView() {
        // The cadastre question is asked first, and its yes/no answer is passed on as
        // createNewProject's flag.
        binding.fabAddNew.setOnClickListener { showCadastreDialog { createNewProject(it) } }
        mAdapter = DataAdapter()
        linearLayoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = mAdapter

        // Must exist before reloadList runs, because every card is constructed with this group.
        customRadioGroup = CustomRadioCardGroup(mAdapter)
        customRadioGroup.setOnCheckedListener(this)

        binding.bottomAppBar.setOnMenuItemClickListener(this)
        itemEdit = binding.bottomAppBar.menu.findItem(R.id.menu_edit)
        itemOpen = binding.bottomAppBar.menu.findItem(R.id.menu_open)
        itemDelete = binding.bottomAppBar.menu.findItem(R.id.menu_delete)
        // All actions stay hidden until a card is checked; onCheckedChanged then reveals them.
        setEnableItems(enableOpen = false, enableEdit = false, enableDelete = false)

        reloadList(sortBy)

        // Read after the list is built; it is only needed when the create dialog opens.
        currentZoneId = intent.getIntExtra("ZONE", viewModel.getSpatialReference())
    }

    /**
     * An empty search shows every project; otherwise names are kept by case-insensitive substring,
     * so "road" keeps both "Road" and "Broad".
     */
    private fun reloadList(sort: Int, search: String = "") {
        mAdapter.clear()
        var projects = FileUtil.getListOfProjects(this).toMutableList()
        if (search.isNotEmpty()) {
            projects = projects.filter { it.projectName.contains(search, true) }.toMutableList()
        }
        when (sort) {
            // Name sorts work in place with String's natural order, so they are case-sensitive
            // ("Zeta" sorts before "alpha"); date sorts build a new list.
            SORT_BY_NAME_ASC -> if (projects.size > 1) projects.sortBy { it.projectName }
            SORT_BY_NAME_DESC -> if (projects.size > 1) projects.sortByDescending { it.projectName }
            SORT_BY_DATE_ASC -> projects = projects.sortedBy { it.date.time }.toMutableList()
            SORT_BY_DATE_DESC -> projects = projects.sortedByDescending {
                it.date.time
            }.toMutableList()
        }

        // Saved even while a search filter is active, so the next launch opens with the same
        // order.
        sortBy = sort
        Prefs.putInt("project_sort_by", sort)

        // Stays 0 when the open project is filtered out or absent, which scrolls the list to the
        // top.
        var selectedIndex = 0
        val currentName = viewModel.getProjectName()
        for (i in projects.indices) {
            val item = ItemRadioCard(
                projects[i].projectName,
                projects[i].description.ifEmpty { projects[i].date.toStringDateTime() },
                customRadioGroup
            )
            // The ModelProject tag is what the edit action casts back from the selected card.
            item.bindTag(projects[i])
            // The card for the currently open project is pre-checked, and addItem's returned
            // position is used for the scroll below.
            if (currentName == projects[i].projectName) {
                customRadioGroup.setRadioChecked(item)
                selectedIndex = mAdapter.addItem(item)
            } else
                mAdapter.addItem(item)
        }
        mAdapter.updateUI()
        // An offset of 0 places the selected card at the top of the visible list.
        linearLayoutManager.scrollToPositionWithOffset(selectedIndex, 0)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.project_menu, menu)
        val searchView: SearchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Collapsing clears the text, and that change reloads the full list, so the
                // submitted query is applied after it.
                if (!searchView.isIconified)
                    searchView.isIconified = true
                reloadList(sortBy, query)
                return false
            }

            // A single typed character does not reload; clearing the text restores the full list,
            // and two or more characters filter it.
            override fun onQueryTextChange(newText: String): Boolean {
                if (newText.length > 1 || newText.isEmpty())
                    reloadList(sortBy, newText)
                return false
            }
        })

        return true
    }

    /**
     * Visibility follows the enabled flag, so a disabled action is hidden rather than greyed out.
     */
    private fun setEnableItems(
        enableOpen: Boolean,
        enableEdit: Boolean,
        enableDelete: Boolean
    ) {
        itemOpen.isEnabled = enableOpen
        itemOpen.isVisible = enableOpen
        itemEdit.isEnabled = enableEdit
        itemEdit.isVisible = enableEdit
        itemDelete.isEnabled = enableDelete
        itemDelete.isVisible = enableDelete
    }

    /**
     * Both handled actions still fall through to super, so the result always comes from the base
     * implementation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_help -> {
                this.startHelpActivity("setting-3")
            }
            R.id.action_sort -> {
                showSortConfigDialog()
            }
        }


        return super.onOptionsItemSelected(item)
    }

    /**
     * Refuses to delete the project that is currently open; otherwise asks for confirmation first.
     */
    private fun deleteProject() {
        val item = customRadioGroup.selectedItem
        if (viewModel.getProjectName() == item?.title) {
            AlertDialog.show(
                this,
                R.string.error,
                R.string.can_not_delete_current_project,
                CustomDialog.DialogMode.ALERT
            )
            return
        }
        val dialog = CustomDialog(
            this,
            R.string.confirm, mode = CustomDialog.DialogMode.ALERT
        )

        val text = getString(R.string.confirm_delete_project, item?.title)
        dialog.addItem(ItemTextView(text))
        val yes = getString(R.string.yes)
        val cancel = getString(R.string.cancel)
        // Only the first button deletes; deleteDatabase is the Context call that removes the named
        // SQLite database, and the card leaves the list only if that returns true. Either button
        // closes the dialog.
        val listener = View.OnClickListener { view: View ->
            if (view.id == R.id.item_btn1)
                if (deleteDatabase(item?.title))
                    mAdapter.removeItem(item!!)
            dialog.dismiss()
        }
        dialog.addItem(ItemButtons(yes, cancel, listener = listener))
        dialog.show()

    }


    /**
     * Builds the new-project form; the suggested name is today's Persian calendar date formatted
     * as "Ymd".
     */
    fun createNewProject(isCadastre: Boolean) {
        Timber.e("create new project")
        val today = PersianDate()
        val df = PersianDateFormat("Ymd")
        val title = df.format(today)

        val dialog =
            CustomDialog(
                this,
                R.string.create_new_project,
                R.style.ResponsiveDialogTheme,
                mode = CustomDialog.DialogMode.NORMAL
            )

        val nameEdt = ItemTrimmedEditText(getString(R.string.project_name), title)
        // Preselects the zone matching currentZoneId, or index -1 when none matches.
        val spatialReferenceSpinner = ItemSpinner(
            getString(R.string.spatial_reference),
            strings = coordinateSystems.map { it.title }.toTypedArray(),
            selectedIndex = currentUTMIndex()
        )

        val geoidModelSpinner = ItemSpinner(
            getString(R.string.geoid_model),
            strings = FileUtil.geoidModels().toTypedArray()
        )
        geoidModelSpinner.selectedIndex = 0

        var templateIndex = -1

        // The same list is reused on save to reject a name that exactly matches an existing
        // project.
        val projNames = FileUtil.getListOfProjectNames(this)

        val listOfProjects = mutableListOf<String>()
        listOfProjects.add("NONE")

        // Index 0 of the template list is "NONE", so project indices are shifted by one
        projNames.forEachIndexed { i, projName ->
            if (projName == "default") {
                // For projNames ["a", "default"] the spinner list becomes ["NONE", "a", "default"]
                // and templateIndex is 2, so "default" is preselected.
                templateIndex = i + 1
            }
            listOfProjects.add(projName)
        }
        val spinner3 = ItemSpinner(
            getString(R.string.template_project),
            strings = listOfProjects.toTypedArray()
        )
        if (templateIndex != -1) {
            spinner3.selectedIndex = templateIndex
        }
        spinner3.setCaption(getString(R.string.create_new_project_based_on_template))
        // The caption names the chosen template, or shows the generic hint for "NONE"; the dialog
        // is refreshed so the new caption appears.
        spinner3.setListener { position, item ->
            if (position == 0)
                spinner3.setCaption(getString(R.string.create_new_project_based_on_template))
            else
                spinner3.setCaption(getString(
                    R.string.all_custom_field_added,
                    listOfProjects[position]
                ))
            dialog.notifyDataSetChanged()
        }
        val descriptionEditText = ItemEditText(getString(R.string.description))
        val is7pTransformationCheckBox = ItemCheckBox(
            getString(R.string.transformation_7_p),
            getString(R.string.transformation_7_p_caption)
        )
        descriptionEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        dialog.addItem(nameEdt)
        dialog.addItem(spatialReferenceSpinner)
        dialog.addItem(geoidModelSpinner)
        dialog.addItem(spinner3)
        dialog.addItem(is7pTransformationCheckBox)
        dialog.addItem(descriptionEditText)
        val itemButton = ItemButtons(
            getString(R.string.save), getString(R.string.cancel),
            listener = View.OnClickListener {
                when (it.id) {
                    R.id.item_btn1 -> {
                        // Checks run in order: exact duplicate name, then Validator's rule, then
                        // non-empty; each failure leaves the dialog open.
                        val name = nameEdt.text
                        projNames.forEach {
                            if (it == name) {
                                toastLong(
                                    this,
                                    R.string.project_name_already_exists, Toasty.Type.ERROR
                                )
                                return@OnClickListener
                            }
                        }
                        if (!Validator.isProjectNameValid(name)) {
                            toastLong(this, R.string.invalid_name, Toasty.Type.ERROR)
                            return@OnClickListener
                        }

                        if (name.isNotEmpty()) {
                            try {
                                // A negative template selection aborts silently with the dialog
                                // still open.
                                if (spinner3.selectedIndex < 0) {
                                    return@OnClickListener
                                }
                                // Position 0 ("NONE") creates a blank project; any other position
                                // copies from the template whose name is the spinner's selected
                                // value.
                                val success = if (spinner3.selectedIndex == 0) {
                                    StorageManager.createNewProject(
                                        this,
                                        name,
                                        descriptionEditText.text,
                                        geoidModelSpinner.selectedValue,
                                        coordinateSystems[spatialReferenceSpinner.selectedIndex].wkid,
                                        isCadastre,
                                        is7pTransformationCheckBox.isChecked
                                    )
                                } else {
                                    StorageManager.createNewProjectBasedOn(
                                        this,
                                        name,
                                        descriptionEditText.text,
                                        geoidModelSpinner.selectedValue,
                                        coordinateSystems[spatialReferenceSpinner.selectedIndex].wkid,
                                        spinner3.selectedValue ?: "",
                                        isCadastre,
                                        is7pTransformationCheckBox.isChecked
                                    )
                                }

                                // On failure nothing more happens here and the dialog stays open
                                // for another try.
                                if (!success) {
                                    return@OnClickListener
                                }
                                // Log files of a connected device are closed before switching,
                                // then the new project is reopened; getProjectModel is read only
                                // after reopenProject, so the geoid grid is reconfigured from the
                                // state that call leaves.
                                if (viewModel.isConnectedDevice()) viewModel.closeLogFiles()
                                viewModel.reopenProject(name)
                                setResult(Activity.RESULT_OK)
                                viewModel.clearLastMeasureAttrs()
                                GeoidGridManager.reconfigure(viewModel.getProjectModel())
                                finish()

                            } catch (e: Exception) {
                                // Any exception during creation shows the internal error message
                                // and keeps the dialog open.
                                showInternalErrorMsg(this, e)
                                return@OnClickListener
                            }
                            dialog.dismiss()
                        } else toastShort(
                            this,
                            R.string.please_enter_valid,
                            Toasty.Type.ERROR
                        )
                    }
                    else -> dialog.dismiss()
                }
            })
        dialog.addItem(itemButton)
        dialog.show()
    }

    /**
     * Linear search by zone id; returns -1 when currentZoneId is not among the positive-zone
     * entries.
     */
    private fun currentUTMIndex(): Int {
        coordinateSystems.forEachIndexed { index, utmZone ->
            if (utmZone.id == currentZoneId)
                return index
        }
        return -1
    }

    /**
     * Open is hidden for the card of the project already open; edit and delete are always shown,
     * though deleteProject still refuses the open project.
     */
    override fun onCheckedChanged(group: CustomRadioCardGroup, item: ItemRadioCard) {
        val enable = item?.title != viewModel.getProjectName()
        setEnableItems(enable, true, true)
    }

    /**
     * The geoid grid is reconfigured from the current project model before the default back
     * handling closes the activity.
     */
    override fun onBackPressed() {
        GeoidGridManager.reconfigure(viewModel.getProjectModel())
        super.onBackPressed()
    }

    /**
     * Starts in the last directory an import came from, or RAYSURVEY_PATH when none is saved; the
     * pattern accepts only names with no dot, while directories stay browsable.
     */
    private fun showImportProject() {
        val path = Prefs.getString("last_project_files_path")
        MaterialFilePicker()
            .withActivity(this)
            .withCloseMenu(true)
            .withFilter(Pattern.compile("^([^.]+)$")) // Filtering files and directories by file name using regexp
            .withFilterDirectories(false)
            .withPath(if (path.isEmpty()) FileUtil.RAYSURVEY_PATH else path)
            .withTitle(getString(R.string.select_project_file))
            .withRequestCode(REQUEST_CODE_IMPORT_PROJECT)
            .start()
    }

    /**
     * A path result opens the import dialog, whose completion reloads the list in the current
     * sort; the chosen directory is remembered for the next picker. Cancelling or missing data
     * shows the not-selected toast, and super is always called.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_IMPORT_PROJECT) {

            if (resultCode == RESULT_OK && data != null) {
                val filePath = data.getStringExtra("result_file_path")
                Timber.d("selected file path is: $filePath")
                if (filePath == null)
                    toastShort(this, R.string.item_not_selected, Toasty.Type.ERROR)
                else {
                    ImportUtil.showImportProjectDialog(this, filePath) {
                        reloadList(sortBy)
                    }
                    data.getStringExtra("result_file_directory")?.let {
                        Prefs.putString("last_project_files_path", it)
                    }
                }
            } else toastShort(this, R.string.item_not_selected, Toasty.Type.ERROR)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Every bottom bar action, export/import included, needs a checked card; without one a toast
     * is shown and false returned.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val projectItem = customRadioGroup.selectedItem
        if (projectItem == null) {
            toastLong(
                this,
                R.string.item_not_selected,
                Toasty.Type.ERROR
            )
            return false
        }
        if (item.itemId == itemEdit.itemId) {
            viewModel.clearLastMeasureAttrs()
            // Relies on the ModelProject tag bound in reloadList or rebound after a save.
            val project = customRadioGroup.selectedItem?.tag as ModelProject
            ProjectsUtil.showEditDialog(
                project,
                this,
                viewModel.storageManager
            ) { projectModel, isSaved ->

                customRadioGroup.selectedItem?.caption = projectModel.description
                mAdapter.updateUI()
                if (isSaved) {
                    toastShort(this, R.string.saved, Toasty.Type.SUCCESS)
                    customRadioGroup.selectedItem?.bindTag(projectModel)
                }

            }
        } else if (item.itemId == itemOpen.itemId) {
            val listItem = customRadioGroup.selectedItem
            // Opens by the card's title, then clears the last measure attributes and returns
            // RESULT_OK to the caller.
            listItem?.title?.let { viewModel.reopenProject(it) }
            viewModel.clearLastMeasureAttrs()
            setResult(Activity.RESULT_OK)
            finish()
        } else if (item.itemId == itemDelete.itemId) {
            deleteProject()
        } else if (item.itemId == R.id.menu_export_import) {
            showMenu()
        }
        return true
    }

    /**
     * The dismiss callback clears menuDialogFragment so the menu can be shown again.
     */
    private fun showMenu() {
        if (menuDialogFragment != null) return

        menuDialogFragment = ProjectsDialogFragment({
            menuDialogFragment = null
        }) { type ->
            when (type) {
                ProjectsDialogFragment.Type.EXPORT_PROJECT -> {
                    // The result pairs a file Uri with an ExportException; export counts as failed
                    // when the Uri is null or the exception is anything but NO_EXCEPTION.
                    val fileUri = viewModel.exportProject()
                    if (fileUri.first == null || fileUri.second != FileUtil.ExportException.NO_EXCEPTION) {
                        var msgResId = fileUri.second.resId
                        // If either storage permission is missing, the error shown becomes access
                        // denied instead of the returned reason.
                        if (
                            ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                            ||
                            ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            msgResId =
                                FileUtil.ExportException.ACCESS_DENIED_EXCEPTION.resId
                        }
                        AlertDialog.show(
                            this,
                            R.string.error,
                            msgResId,
                            CustomDialog.DialogMode.ALERT
                        )
                    } else {
                        val mainUIUtil = MainUIUtil(this)
                        // A successful export is shared under the current project name with the
                        // "*" argument.
                        mainUIUtil.shareFile(viewModel.getProjectName(), "*", fileUri.first!!)
                    }
                }
                ProjectsDialogFragment.Type.EXPORT_ALL_PROJECT -> {
                    // The outcome of exporting every project is handled inside the view model, not
                    // here.
                    viewModel.exportAllProjects()
                }
                ProjectsDialogFragment.Type.IMPORT_PROJECT -> {
                    showImportProject()
                }
                else -> {}
            }
        }.also {
            it.show(supportFragmentManager, null)
        }
    }

    /**
     * The current mode is pre-checked; Apply reloads with the checked radio's tag, which also
     * persists it. The reload passes no search text, so any active filter is dropped.
     */
    private fun showSortConfigDialog() {
        val dialog = CustomDialog(this, R.string.sort_by, mode = CustomDialog.DialogMode.NORMAL)

        val group = CustomRadioGroup(dialog.adapter)
        val itemAsc = ItemRadioButton(getString(R.string.name_asc), radioGroup = group)
        val itemDesc = ItemRadioButton(getString(R.string.name_desc), radioGroup = group)
        val itemDateAsc = ItemRadioButton(getString(R.string.date_asc), radioGroup = group)
        val itemDateDesc = ItemRadioButton(getString(R.string.date_desc), radioGroup = group)

        itemAsc.bindTag(SORT_BY_NAME_ASC)
        itemDesc.bindTag(SORT_BY_NAME_DESC)
        itemDateAsc.bindTag(SORT_BY_DATE_ASC)
        itemDateDesc.bindTag(SORT_BY_DATE_DESC)
        dialog.addItem(itemAsc)
        dialog.addItem(itemDesc)
        dialog.addItem(itemDateAsc)
        dialog.addItem(itemDateDesc)

        when (sortBy) {
            SORT_BY_NAME_ASC -> group.setRadioChecked(itemAsc)
            SORT_BY_NAME_DESC -> group.setRadioChecked(itemDesc)
            SORT_BY_DATE_ASC -> group.setRadioChecked(itemDateAsc)
            SORT_BY_DATE_DESC -> group.setRadioChecked(itemDateDesc)
        }
        val apply = getString(R.string.apply)
        val back = getString(R.string.back)
        val listener = View.OnClickListener { view: View ->
            if (view.id == R.id.item_btn1) {
                reloadList(group.selectedItem?.tag as Int)
            }
            dialog.dismiss()
        }
        dialog.addItem(ItemButtons(apply, back, listener = listener))
        dialog.show()
    }

    /**
     * The first button passes true and any other button passes false; the dialog closes after the
     * callback runs.
     */
    private fun showCadastreDialog(actionListener: (Boolean) -> Unit) {
        val dialog = CustomDialog(
            this, R.string.cadaster_project,
            mode = CustomDialog.DialogMode.NORMAL
        )
        val text = getString(R.string.is_your_project_cadastre)
        val itemText = ItemTextView(text)
        val yes = getString(R.string.yes)
        val no = getString(R.string.no)
        val listener: View.OnClickListener = View.OnClickListener {
            actionListener.invoke(it.id == R.id.item_btn1)
            dialog.dismiss()
        }
        val itemButtons = ItemButtons(yes, no, listener = listener)
        dialog.addItem(itemText)
        dialog.addItem(itemButtons)
        dialog.show()
    }

}
