/*
 * Shows the stored projects as a list of radio cards and lets the user create, open, edit, delete,
 * import and export them. onCreate wires the toolbar, the bottom menu and a DataAdapter wrapped by
 * a CustomRadioCardGroup. reloadList then fills the adapter from FileUtil, filtered and sorted,
 * and checks the card of the project StorageManager has open. Checking a card decides which bottom
 * menu items appear, and onMenuItemClick acts on the checked card's title or its bound
 * ModelProject. Opening or creating a project goes through StorageManager.reopen, sets RESULT_OK
 * and finishes; the sort order is kept in sortBy and the "project_sort_by" preference.
 */
package net.ralnetra.raysurvey.activities

import android.os.Bundle
import android.content.Intent
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.regex.Pattern

import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.CustomRadioCardGroup
import net.obnevik.ui.items.CustomRadioGroup
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemRadioButton
import net.obnevik.ui.items.ItemRadioCard
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.filepicker.MaterialFilePicker
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityProjectBinding
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.manager.GeoidGridManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.Callback
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.ProjectsUtil
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.file.FileUtil
import net.ralnetra.raysurvey.utils.file.ImportUtil
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toStringDateTime
import net.ralnetra.raysurvey.views.ItemTrimmedEditText

import saman.zamani.persiandate.PersianDate
import saman.zamani.persiandate.PersianDateFormat

import timber.log.Timber

/**
 * Listens both to the bottom app bar's menu clicks and to card checks from the radio group, so
 * selection state and menu actions meet in this one class.
 */
class ActProject : AppCompatActivity(), Toolbar.OnMenuItemClickListener, CustomRadioCardGroup.OnCheckedListener {

    /**
     * All six menu fields are lateinit and only assigned in onCreate, so setEnableItems and
     * onMenuItemClick must not run before onCreate has found the items.
     */
    private lateinit var itemEdit: MenuItem
    private lateinit var itemOpen: MenuItem
    private lateinit var itemImport: MenuItem
    private lateinit var itemExport: MenuItem
    private lateinit var itemDelete: MenuItem
    private lateinit var itemExportAll: MenuItem

    /**
     * Zone id used to preselect the spatial reference spinner in createNewProject; it stays 0 when
     * StorageManager has no instance.
     */
    private var currentZoneId = 0
    /**
     * Read once when the activity is constructed, falling back to date descending, and written
     * back by every reloadList call.
     */
    private var sortBy = Prefs.getInt("project_sort_by", SORT_BY_DATE_DESC)
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Nullable but assigned in onCreate before any other method uses it, which is why the rest of
     * the class dereferences it with !!.
     */
    private var mAdapter: DataAdapter? = null
    /**
     * Wraps mAdapter and tracks the single checked card; selectedItem carries the card's title and
     * the ModelProject bound as its tag.
     */
    private lateinit var customRadioGroup: CustomRadioCardGroup
    private lateinit var binding: ActivityProjectBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProjectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.project)

        setSupportActionBar(binding.toolbarTop.root)
        binding.toolbarTop.root.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        binding.toolbarTop.root.setNavigationOnClickListener { onBackPressed() }
        binding.fabAddNew.setOnClickListener { createNewProject() }

        mAdapter = DataAdapter()
        linearLayoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = mAdapter
        // The radio group must be built after mAdapter exists, because it is constructed around
        // that adapter.
        customRadioGroup = CustomRadioCardGroup(mAdapter!!)
        customRadioGroup.setOnCheckedListener(this)

        binding.bottomAppBar.setOnMenuItemClickListener(this)
        itemEdit = binding.bottomAppBar.menu.findItem(R.id.menu_edit)
        itemOpen = binding.bottomAppBar.menu.findItem(R.id.menu_open)
        itemDelete = binding.bottomAppBar.menu.findItem(R.id.menu_delete)
        itemExport = binding.bottomAppBar.menu.findItem(R.id.menu_export)
        itemImport = binding.bottomAppBar.menu.findItem(R.id.menu_import)
        itemExportAll = binding.bottomAppBar.menu.findItem(R.id.menu_export_all)
        // Open, edit and delete stay hidden until a card is checked; import and export are shown
        // regardless, as the next lines set.
        setEnableItems(false, false, false)
        itemExport.isEnabled = true
        itemExport.isVisible = true
        itemImport.isEnabled = true
        itemImport.isVisible = true

        // The list is loaded before currentZoneId is read; reloadList does not use the zone, so
        // this order does not matter for the list.
        reloadList(sortBy)
        val storageManager = StorageManager.getInstance()
        if (storageManager != null) {
            // An int extra named "ZONE" overrides the storage's spatial reference when the caller
            // passes it.
            currentZoneId = intent.getIntExtra("ZONE", storageManager.spatialReference)
        }
    }


    /**
     * Rebuilds the whole list on each call: clears the adapter, refilters by a case-insensitive
     * substring of the project name, sorts, and checks the open project's card. An empty search
     * shows every project.
     */
    private fun reloadList(sort: Int, search: String = "") {
        this.mAdapter!!.clear()
        // Each call reads the projects from storage again, so imports and deletions done elsewhere
        // appear on the next reload.
        val allProjects = FileUtil.getListOfProjects(this)
        var sortedList = if (search.isNotEmpty()) allProjects.filter { it.projectName.contains(search, ignoreCase = true) }.toMutableList()
                        else allProjects.toMutableList()


        // Name sorts compare lowercased names, so "beta" and "Alpha" come out as Alpha, beta in
        // ascending order; a sort value outside the four constants leaves the storage order
        // unchanged.
        when (sort) {
            SORT_BY_NAME_ASC -> if (sortedList.size > 1)
                    sortedList.sortWith(compareBy { it.projectName.lowercase() })
            SORT_BY_NAME_DESC -> if (sortedList.size > 1)
                    sortedList.sortWith(compareByDescending { it.projectName.lowercase() })
            SORT_BY_DATE_ASC -> sortedList = sortedList.sortedBy { it.date }.toMutableList()
            SORT_BY_DATE_DESC -> sortedList = sortedList.sortedByDescending { it.date }.toMutableList()
        }

        // Persisting here means every path that reloads, including search and import, saves the
        // sort in use.
        sortBy = sort
        Prefs.putInt("project_sort_by", sortBy)
        // Null when there is no StorageManager instance, in which case no card is checked and the
        // list scrolls to the top.
        val current = StorageManager.getInstance()?.projectName
        var index = 0
        for (model in sortedList) {
            val title = model.projectName
            val caption = if (model.description.isEmpty())
                model.date.toStringDateTime()
            else
                model.description
            val item = ItemRadioCard(title, caption, customRadioGroup)
            item.bindTag(model)
            // Cards are matched to the open project by name; index keeps what addItem returned for
            // that card and stays 0 when no card matches.
            if (current == model.projectName) {
                customRadioGroup.setRadioChecked(item)
                index = mAdapter!!.addItem(item)
            } else
                mAdapter!!.addItem(item)
        }
        mAdapter!!.notifyDataSetChanged()
        // Scrolls so the open project's card sits at the top of the visible list.
        linearLayoutManager!!.scrollToPositionWithOffset(index, 0)
    }

    /**
     * Wires the toolbar search action to reloadList, keeping the current sort order while
     * filtering.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.project_menu, menu)
        val searchMenu = menu.findItem(R.id.action_search)
        val searchView = searchMenu.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // The search view collapses after submit, but the list stays filtered by the
                // submitted query: collapsing clears the text, and the change reloads the full list.
                if (!searchView.isIconified) {
                    searchView.isIconified = true
                }
                reloadList(sortBy, query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // A single typed character does not filter: typing "a" leaves the list as it is,
                // "ab" filters it, and clearing the text restores the full list.
                if (newText.length > 1 || newText.isEmpty())
                    reloadList(sortBy, newText)
                return false
            }
        })
        return true
    }

    /**
     * Each flag sets both enabled and visible, so a disabled item is also hidden rather than
     * greyed out.
     */
    private fun setEnableItems(openItem: Boolean, editItem: Boolean, deleteItem: Boolean) {
        itemOpen.isEnabled = openItem
        itemOpen.isVisible = openItem
        itemEdit.isEnabled = editItem
        itemEdit.isVisible = editItem
        itemDelete.isEnabled = deleteItem
        itemDelete.isVisible = deleteItem
    }

    /**
     * Help opens the "setting-3" topic and sort opens the sort dialog; every item still falls
     * through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_help -> startHelpActivity(this, "setting-3")
            R.id.action_sort -> showSortConfigDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Removes the checked project after confirmation, but refuses when its title equals the open
     * project's name, since that project is in use.
     */
    private fun deleteProject() {
        val model = customRadioGroup.selectedItem
        val itemProjectName = StorageManager.getInstance()?.projectName
        if (itemProjectName == model.title) {
            AlertDialog.show(
                this,
                R.string.error,
                R.string.can_not_delete_current_project
            )
            return
        } else {
            val confirmDialog = CustomDialog(this, R.string.confirm)
            confirmDialog.addItem(
                ItemTextView(getString(R.string.confirm_delete_project, model.title))
            )
            // item_btn1 is the first button, labelled yes; the card is removed from the adapter
            // only when deleteDatabase reports success, and the dialog closes in every case.
            confirmDialog.addItem(ItemButtons(getString(R.string.yes), getString(R.string.cancel),
                    View.OnClickListener { v: View ->
                        if (v.id == R.id.item_btn1) {
                            if (deleteDatabase(model.title))
                                mAdapter!!.removeItem(model)
                        }
                        confirmDialog.dismiss()
                    }))
            confirmDialog.show()
        }
    }

    /**
     * Looks up the point custom field with the given name and returns its default values. It
     * returns an empty array and logs when there is no storage instance or no field with that
     * name.
     */
    private fun getDefaultValues(field: String): Array<String> {
        val customFields = StorageManager.getInstance()?.allCustomFieldsPoints
        return customFields?.find { it.name == field }?.defaultValues  ?: run {
            Timber.d("could not get default value for invalid field!!!, field:$field")
            arrayOf()
        }
    }

    /**
     * Runs the field deletion through a CustomProgressDialog and updates the given dialog from the
     * update listener.
     */
    private fun deleteCustomField(dialog: CustomDialog, field: String, id: Long) {
        val progress = CustomProgressDialog(this)
        progress.setRun(Runnable { StorageManager.getInstance()?.deleteCustomField(field) })
        progress.setOnUpdateListener { o ->
            if (o != null) {
                dialog.removeItemById(id)
                // After the field's item is removed, a dialog left with exactly three items also
                // loses the item at position 2.
                if (dialog.itemCount == 3)
                    dialog.removeItem(2)
                dialog.notifyDataSetChanged()
            } else {
                val msg =
                    getString(R.string.internal_error_msg, getString(R.string.pass_object_is_null))
                GeneralMessages.toastShort(this, msg, Toasty.Type.ERROR)
            }
        }
        progress.start()
    }

    /**
     * Builds the new project dialog: name, spatial reference, geoid model, template and
     * description, plus save and cancel buttons.
     */
    private fun createNewProject() {
        val jdf = PersianDate()
        // The suggested name is the current Persian calendar date formatted with the pattern
        // "Ymd".
        val defaultDir = PersianDateFormat("Ymd").format(jdf)
        val addingProjectDialog =
            CustomDialog(this, R.string.create_new_project, R.style.ResponsiveDialogTheme)
        val projectName = ItemTrimmedEditText(getString(R.string.project_name), defaultDir, addingProjectDialog.adapter)

        // Only zones with zone > 0 are offered. The same filter is repeated in currentUTMIndex and
        // in the save handler, so spinner positions map to the same list in all three places;
        // changing one filter alone would pair a position with the wrong zone.
        val utmZones = UTMZone.values().filter { it.zone > 0 }
        val itemCoordinateSystem = ItemSpinner(getString(R.string.spatial_reference),
            utmZones.map { it.title }.toTypedArray(),
            currentUTMIndex(), object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, v: View?, position: Int, id: Long) {}

                override fun onNothingSelected(p0: AdapterView<*>?) {}
            }
        )
        // The first geoid model is preselected.
        val geoIdModels = FileUtil.geoidModels()
        val itemGeoIDModel = ItemSpinner(
            getString(R.string.geoid_model),
            geoIdModels.toTypedArray()
        )
        itemGeoIDModel.setSelectedIndex(0)

        // This list is captured when the dialog opens and is reused by the duplicate name check on
        // save.
        val projects = FileUtil.getListOfProjectNames(this)
        // Position 0 holds "NONE" and project i sits at i+1. For projects ["a", "default"] the
        // spinner shows ["NONE", "a", "default"] and defaultProjectId becomes 2.
        val projectNames = Array(projects.size+1){""}
        projectNames[0] = "NONE"
        var defaultProjectId = -1
        projects.forEachIndexed { ind, name ->
            if (name == "default")
                defaultProjectId = ind+1
            projectNames[ind+1] = name
        }
        val itemTemplateProject = ItemSpinner(getString(R.string.template_project), projectNames)
        if (defaultProjectId != -1)  // select default project as default template.
            itemTemplateProject.setSelectedIndex(defaultProjectId)

        itemTemplateProject.setCaption(getString(R.string.create_new_project_based_on_template))
        // The caption follows the template choice: position 0 shows the generic hint, any other
        // position names the template whose custom fields will be added.
        itemTemplateProject.setListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, v: View, position: Int, id: Long) {
                if (position == 0)
                    itemTemplateProject.setCaption(getString(R.string.create_new_project_based_on_template))
                else
                    itemTemplateProject.setCaption(getString(R.string.all_custom_field_added, projectNames[position]))

                addingProjectDialog.notifyDataSetChanged()
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        })
        val description = ItemEditText(getString(R.string.description))
        description.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)



        addingProjectDialog.addItem(projectName)
        addingProjectDialog.addItem(itemCoordinateSystem)
        addingProjectDialog.addItem(itemGeoIDModel)
        addingProjectDialog.addItem(itemTemplateProject)
        addingProjectDialog.addItem(description)
        addingProjectDialog.addItem(
            ItemButtons(getString(R.string.save), getString(R.string.cancel),
                View.OnClickListener { v: View ->
                if (v.id == R.id.item_btn1) {
                    // Names are compared exactly, so a name that differs only in letter case is
                    // not rejected by this loop.
                    for (itemProject in projects) {
                        if (itemProject == projectName.text) {
                            GeneralMessages.toastLong(
                                this, R.string.project_name_already_exists, Toasty.Type.WARNING
                            )
                            return@OnClickListener
                        }
                    }
                    if (!Validator.isProjectNameValid(projectName.text)) {
                        GeneralMessages.toastLong(this, R.string.invalid_name, Toasty.Type.WARNING)
                        return@OnClickListener
                    }
                    // Validation failures, a null project and exceptions all return without
                    // dismissing, so the dialog stays open for another try.
                    if (projectName.text.isNotEmpty()) {
                        try {
                            val utmWKID =
                                UTMZone.values().filter { it.zone > 0 }[itemCoordinateSystem.selectedIndex].wkid
                            val project =
                                if (itemTemplateProject.selectedIndex == 0)
                                    StorageManager.createNewProject(
                                        this,
                                        projectName.text,
                                        description.text,
                                        itemGeoIDModel.selectedValue,
                                        utmWKID
                                    )
                                else
                                    StorageManager.createNewProjectBasedOn(
                                        this,
                                        projectName.text,
                                        description.text,
                                        itemGeoIDModel.selectedValue,
                                        utmWKID,
                                        itemTemplateProject.selectedValue
                                    )

                            if (project == null) {
                                GeneralMessages.showInternalErrorMsg(
                                    this,
                                    Exception(getString(R.string.can_not_reopen_project, projectName.text))
                                )
                                return@OnClickListener
                            }
                            // proceed to open the new project.
                            StorageManager.reopen(this, projectName.text)
                            // Signals the caller that a different project is now open before this
                            // activity finishes.
                            setResult(RESULT_OK)
                            ApplicationManager.measureManager?.config?.clearLastMeasureAttrs()
                            finish()
                        } catch (e: Exception) {
                            GeneralMessages.showInternalErrorMsg(this, e)
                            return@OnClickListener
                        }
                        // Runs only after finish(), so the dialog is closed together with the
                        // finishing activity.
                        addingProjectDialog.dismiss()
                    } else {
                        GeneralMessages.toastShort(
                            this, R.string.please_enter_valid, Toasty.Type.WARNING
                        )
                    }
                } else {
                    addingProjectDialog.dismiss()
                }
            }))
        addingProjectDialog.show()
    }


    /**
     * Position of currentZoneId within the zone > 0 list used by the spinner; indexOfFirst gives
     * -1 when no zone has that id.
     */
    private fun currentUTMIndex(): Int {
        val utms = UTMZone.values().filter { it.zone > 0}
        return utms.indexOfFirst { it.id==currentZoneId }
    }

    /**
     * Registration with ApplicationManager is paired with unregistration in onStop, so it is held
     * only while the activity is started.
     */
    override fun onStart() {
        super.onStart()
        ApplicationManager.register(this)
    }

    override fun onStop() {
        super.onStop()
        ApplicationManager.unregister(this)
    }

    /**
     * Open is offered only for a project other than the open one; edit and delete are shown for
     * any checked card, and deleteProject itself refuses the open project.
     */
    override fun onCheckedChanged(group: CustomRadioCardGroup, item: ItemRadioCard) {
        val project = StorageManager.getInstance()?.projectName
        val itemTitle = item.title
        setEnableItems(itemTitle != project, true, true)
    }

    /**
     * The toolbar navigation icon also calls this method, so both ways back reconfigure the geoid
     * grid before leaving.
     */
    override fun onBackPressed() {
        GeoidGridManager.reconfigure()
        super.onBackPressed()
    }

    /**
     * Starts the file picker in the directory last used for an import, or FileUtil.RAYSURVEY_PATH
     * when none was stored; the result arrives in onActivityResult under
     * REQUEST_CODE_IMPORT_PROJECT.
     */
    private fun showImportProject() {
        var start = Prefs.getString("last_project_files_path")
        if (start.isEmpty())
            start = FileUtil.RAYSURVEY_PATH
        // The pattern accepts only names with no dot: "survey1" matches, "survey1.zip" does not.
        MaterialFilePicker()
            .withActivity(this)
            .withCloseMenu(true)
            .withFilter(Pattern.compile("^([^.]+)$")) // Filtering files and directories by file name using regexp
            .withFilterDirectories(false)
            .withPath(start)
            .withTitle(getString(R.string.select_project_file))
            .withRequestCode(REQUEST_CODE_IMPORT_PROJECT)
            .start()
    }

    /**
     * Handles the picker result; a cancelled pick and a missing path both show the not-selected
     * warning.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_IMPORT_PROJECT -> {
                if (resultCode == RESULT_OK && data != null) {
                    val filePath = data.getStringExtra("result_file_path")
                    Timber.d("selected file path is: $filePath")
                    if (filePath == null)
                        GeneralMessages.toastShort(this, R.string.item_not_selected, Toasty.Type.WARNING)
                    else {
                        // The callback reloads the list with the current sort, so the imported
                        // project appears once the import dialog reports back.
                        ImportUtil.showImportProjectDialog(this, filePath, Callback { reloadList(sortBy) })
                        // Only the directory is stored, and only when the picker returned one, so
                        // the next import starts there.
                        data.getStringExtra("result_file_directory")?.let { Prefs.putString("last_project_files_path", it) }
                    }
                } else {
                    GeneralMessages.toastShort(this, R.string.item_not_selected, Toasty.Type.WARNING)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Dispatches on menu item ids. The selection check runs before every action, so import, export
     * and export all also need a checked card; unhandled ids still return true.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val id = item.itemId

        if (customRadioGroup.selectedItem == null) {
            GeneralMessages.toastLong(this, R.string.item_not_selected, Toasty.Type.WARNING)
            return false
        }
        if (id == itemEdit.itemId) {
            ApplicationManager.measureManager?.config?.clearLastMeasureAttrs()
            val project = customRadioGroup.selectedItem.tag as ModelProject
            // The callback always resets the card caption to the edited description and refreshes;
            // the tag is replaced only when something changed, so later edits start from the saved
            // model.
            ProjectsUtil.showEditDialog(project, this) { projectEdited: ModelProject, isChanged: Boolean ->
                val selectedItem = customRadioGroup.selectedItem
                selectedItem.setCaption(projectEdited.description)
                mAdapter!!.notifyDataSetChanged()
                if (isChanged) {
                    GeneralMessages.toastShort(this, R.string.saved, Toasty.Type.SUCCESS)
                    customRadioGroup.selectedItem.bindTag(projectEdited)
                }
            }
        }
        else if (id == itemOpen.itemId) {
            // Opens the checked card's project by its title, then returns RESULT_OK to the caller.
            StorageManager.reopen(this, customRadioGroup.selectedItem.title)
            // reset the measure attributes.
            ApplicationManager.measureManager?.config?.clearLastMeasureAttrs()
            setResult(RESULT_OK)
            finish()
        }
        else if (id == itemDelete.itemId) {
            deleteProject()
        }
        else if (id == itemImport.itemId) {
                showImportProject()
        }
        else if (id == itemExport.itemId) {
            // Both exports are called on the StorageManager instance and do nothing when there is
            // none; neither receives the checked card.
            StorageManager.getInstance()?.exportProject(this)
        }
        else if (id == itemExportAll.itemId) {
            StorageManager.getInstance()?.exportAllProjects(this)
        }
        return true
    }


    /**
     * Offers the four sort orders as radio buttons whose tags hold the sort constants, with the
     * one matching sortBy checked.
     */
    private fun showSortConfigDialog() {
        val sortConfigDialog = CustomDialog(this, R.string.sort_by)
        val sortRadioGroup = CustomRadioGroup(sortConfigDialog.adapter)
        val sortByNameAsc = ItemRadioButton(getString(R.string.name_asc), sortRadioGroup)
        val sortByNameDesc = ItemRadioButton(getString(R.string.name_desc), sortRadioGroup)
        val sortByDateAsc = ItemRadioButton(getString(R.string.date_asc), sortRadioGroup)
        val sortByDateDesc = ItemRadioButton(getString(R.string.date_desc), sortRadioGroup)
        sortByNameAsc.bindTag(SORT_BY_NAME_ASC)
        sortByNameDesc.bindTag(SORT_BY_NAME_DESC)
        sortByDateAsc.bindTag(SORT_BY_DATE_ASC)
        sortByDateDesc.bindTag(SORT_BY_DATE_DESC)
        sortConfigDialog.addItem(sortByNameAsc)
        sortConfigDialog.addItem(sortByNameDesc)
        sortConfigDialog.addItem(sortByDateAsc)
        sortConfigDialog.addItem(sortByDateDesc)
        when (sortBy) {
            SORT_BY_NAME_ASC -> sortRadioGroup.setRadioChecked(sortByNameAsc)
            SORT_BY_NAME_DESC -> sortRadioGroup.setRadioChecked(sortByNameDesc)
            SORT_BY_DATE_ASC -> sortRadioGroup.setRadioChecked(sortByDateAsc)
            SORT_BY_DATE_DESC -> sortRadioGroup.setRadioChecked(sortByDateDesc)
        }
        // Apply reloads with the checked button's tag, which reloadList then saves as the new
        // sort; back only closes the dialog.
        sortConfigDialog.addItem(ItemButtons(getString(R.string.apply), getString(R.string.back),
                View.OnClickListener { v: View ->
                    if (v.id == R.id.item_btn1) reloadList(sortRadioGroup.selectedItem.tag as Int)
                    sortConfigDialog.dismiss()
                }))
        sortConfigDialog.show()
    }

    /**
     * The sort constants are stored in the "project_sort_by" preference, so renumbering them
     * changes the meaning of values already saved.
     */
    companion object {
        /**
         * Must match the request code given to the file picker in showImportProject.
         */
        private const val REQUEST_CODE_IMPORT_PROJECT = 0

        private const val SORT_BY_NAME_ASC = 0
        private const val SORT_BY_NAME_DESC = 1
        private const val SORT_BY_DATE_ASC = 2
        private const val SORT_BY_DATE_DESC = 3
    }
}
