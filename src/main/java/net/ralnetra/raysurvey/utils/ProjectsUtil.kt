/*
 * Builds the project dialogs from CustomDialog item lists. showEditDialog and showInfoDialog show
 * a project's name, date, UTM zone, geoid model and description. On Save they write those choices
 * through StorageManager.updateProjectDescription, copy them into the passed ModelProject and hand
 * it, with the store result, to onSave. Both can open showCustomAttributesDialog, which lists the
 * open project's custom point fields and leads to showNewAttributeDialog or showEditCustomField.
 * Those two sub-dialogs keep a HashSet of entered values to reject duplicates and find their value
 * checkboxes by fixed item positions, so the order of addItem calls sets the indexes their
 * handlers read.
 */
package net.ralnetra.raysurvey.utils

import android.content.Context
import android.text.InputType
import net.ralnetra.raysurvey.R
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.raysurvey.datastore.SettingDataStore
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.manager.GeoidGridManager
import net.ralnetra.raysurvey.quickcode.QuickCodeDialog
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelCustomField
import net.ralnetra.raysurvey.storage.database.models.ModelProject

/**
 * Stateless holder: each call builds and shows new dialogs, and the only state lives in those
 * dialogs, their items and the closures that capture them.
 */
object ProjectsUtil {

    /**
     * Opens the editable project sheet with a template-reset row. Unlike showInfoDialog it has no
     * localization or quick-code rows and does not reconfigure the geoid grid on save. onSave
     * receives the changed project and the Boolean returned by
     * StorageManager.updateProjectDescription.
     */
    fun showEditDialog(
        project: ModelProject,
        context: Context,
        storageManager: StorageManager,
        onSave: (ModelProject, Boolean) -> Unit,
    ) {
        val d = CustomDialog(
            context,
            titleResId = R.string.edit_project,
            themeResId = R.style.ResponsiveDialogTheme,
            mode = CustomDialog.DialogMode.NORMAL
        )
        // Only zones with a positive zone number are offered. Spinner positions index this
        // filtered list, so every read of selectedIndex must map back through utmZones, not
        // through UTMZone.values().
        val utmZones = UTMZone.values().filter { it.zone > 0 }
        val itemCadastre = ItemTextView(context.getString(R.string.this_is_cadastre_project))
        val itemProjectName =
            ItemTextView(context.getString(R.string.project_name), project.projectName)
        val itemDate =
            ItemTextView(context.getString(R.string.create_date), project.date.toString())

        // Read from the project currently open in storageManager, not from the project argument.
        // It is null when no model is loaded, and then the zone-change alert never appears.
        val localization = storageManager.project.projectModel?.localizationEnable
        val itemSpatialReference = ItemSpinner(
            context.getString(R.string.spatial_reference),
            utmZones.map { it.title }.toTypedArray()
        ) { position, _ ->
            if (localization == true) {
                // Alerts only when the picked zone differs from the stored one. Example: the
                // stored wkid matches the zone at position 3; picking 3 shows nothing, while
                // picking 5 shows the alert. If the stored wkid matches no zone, indexOfFirst
                // gives -1 and every position counts as different.
                if (position != utmZones.indexOfFirst { it.wkid == project.spatialReference }) {
                    // This inner d shadows the outer sheet, so the dismiss in its OK button closes
                    // only the alert.
                    val d = CustomDialog(
                        context, titleResId = R.string.localization,
                        mode = CustomDialog.DialogMode.ALERT
                    )
                    d.addItem(
                        ItemTextView(context.getString(R.string.after_change_coordinate_system_do_localization))
                    )
                    d.addItem(
                        ItemButtons(context.getString(R.string.ok),
                            onClickListener = {
                                d.dismiss()
                            })
                    )
                    d.show()
                }
            }
        }
        // 0 means no zone set, so the first zone is preselected. Otherwise the position of the
        // zone whose wkid matches is used, and the first zone when none matches.
        if (project.spatialReference != 0) {
            itemSpatialReference.selectedIndex =
                utmZones.indexOfFirst { it.wkid == project.spatialReference }.coerceAtLeast(0)
        } else {
            itemSpatialReference.selectedIndex = 0
        }

        // If the stored model name is not in this list, indexOf gives -1 and the first entry is
        // preselected. That first entry is then what Save writes.
        val geoidModels = FileUtil.geoidModels()
        val itemGeoidModel =
            ItemSpinner(context.getString(R.string.geoid_model), geoidModels.toTypedArray())
        val indexGeoidModel = geoidModels.indexOf(project.model)
        if (indexGeoidModel != -1) {
            itemGeoidModel.selectedIndex = indexGeoidModel
        } else {
            itemGeoidModel.selectedIndex = 0
        }
        val itemDescription = ItemEditText(
            context.getString(R.string.description), project.description
        )

        val itemTemplate =
            ItemTextView(
                context.getString(R.string.template),
                context.getString(R.string.reset_template)
            )
        // Reset acts at once through ColumnsUtil.resetTemplate and does not wait for Save.
        val itemButtonReset = ItemButtons(
            context.getString(R.string.reset),
            onClickListener = {
                ColumnsUtil.resetTemplate(context)
            }
        )
        val item2Columns = Item2Columns(itemTemplate, itemButtonReset)
        val itemTransformation7P = ItemTextView(
            context.getString(R.string.transformation_7_p),
            context.getString(R.string.transformation_7_p_caption_applied)
        )

        itemDescription.setInputType(
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        )

        // Rows are added in display order. The cadastre and 7-parameter rows appear only when the
        // project's flags are set.
        if (project.isCadastre) {
            d.addItem(itemCadastre)
        }
        d.addItem(itemProjectName)
        d.addItem(itemDate)
        if (project.enableTransformation) {
            d.addItem(itemTransformation7P)
        }
        d.addItem(itemSpatialReference)
        d.addItem(itemGeoidModel)
        // The attributes row is offered only when this project is the one open in storageManager.
        // showCustomAttributesDialog reads and writes storageManager.project's fields, not the
        // argument's.
        if (storageManager.project.projectName == project.projectName) {
            d.addItem(
                ItemTextView(
                    context.getString(R.string.attributes),
                    context.getString(R.string.addEditAttributes),
                    onClickListener = {
                        d.dismiss()
                        showCustomAttributesDialog(
                            context, storageManager
                        )
                    }
                )
            )
        }
        d.addItem(item2Columns)
        d.addItem(itemDescription)
        d.addItem(
            ItemButtons(
                context.getString(R.string.save), context.getString(R.string.cancel),
                onClickListener = { v ->
                    if (v.id == R.id.item_btn1) {
                        // The store call gets the same values that are then copied into project.
                        // project is changed even when b reports failure, and b is passed on so
                        // the caller can react.
                        val b = StorageManager.updateProjectDescription(
                            context,
                            project.projectName,
                            itemDescription.text,
                            itemGeoidModel.selectedValue,
                            utmZones[itemSpatialReference.selectedIndex].wkid
                        )
                        project.description = itemDescription.text
                        // A null selectedValue is kept in memory as an empty string.
                        project.model = itemGeoidModel.selectedValue ?: ""
                        project.spatialReference = utmZones[itemSpatialReference.selectedIndex].wkid
                        onSave(project, b)
                    }
                    d.dismiss()
                }
            )
        )
        d.show()
    }

    /**
     * The same sheet as showEditDialog, plus a localization status row whose button calls
     * localizationClick and a quick-code row. It drops the template row, and on Save it also calls
     * GeoidGridManager.reconfigure with the updated project.
     */
    fun showInfoDialog(
        project: ModelProject,
        context: Context,
        storageManager: StorageManager,
        settingDataStore: SettingDataStore,
        onSave: (ModelProject, Boolean) -> Unit,
        localizationClick: () -> Unit
    ) {
        val d = CustomDialog(
            context,
            titleResId = R.string.edit_project,
            themeResId = R.style.ResponsiveDialogTheme,
            mode = CustomDialog.DialogMode.NORMAL
        )
        val itemCadastre = ItemTextView(context.getString(R.string.this_is_cadastre_project))
        val itemProjectName =
            ItemTextView(context.getString(R.string.project_name), project.projectName)
        val itemDate =
            ItemTextView(context.getString(R.string.create_date), project.date.toString())
        val localization = storageManager.project.projectModel?.localizationEnable

        // The open project's flag has three states: enabled text, disabled text, or an empty
        // caption when no project model is loaded.
        val localizationItem =
            ItemTextView(
                context.getString(R.string.localization),
                if (localization == true) {
                    context.getString(R.string.localization_enable)
                } else if (localization == false) {
                    context.getString(R.string.localization_disable)
                } else {
                    ""
                },
                isKeyValue = false
            )
        val utmZones = UTMZone.values().filter { it.zone > 0 }
        // The localization button closes this sheet without saving, so unsaved edits to zone,
        // model or description are dropped.
        val localizationButtonItem = ItemButtons(
            context.getString(R.string.localization),
            onClickListener = {
                localizationClick.invoke()
                d.dismiss()
            }
        )
        val localizationItem2Columns =
            Item2Columns(localizationItem, localizationButtonItem)
        val itemTransformation7P = ItemTextView(
            context.getString(R.string.transformation_7_p),
            context.getString(R.string.transformation_7_p_caption_applied)
        )

        val itemSpatialReference = ItemSpinner(
            context.getString(R.string.spatial_reference),
            utmZones.map { it.title }.toTypedArray()
        ) { position, _ ->
            if (localization == true) {
                if (position != utmZones.indexOfFirst { it.wkid == project.spatialReference }) {
                    val d = CustomDialog(
                        context, titleResId = R.string.localization,
                        mode = CustomDialog.DialogMode.ALERT
                    )
                    d.addItem(
                        ItemTextView(context.getString(R.string.after_change_coordinate_system_do_localization))
                    )
                    d.addItem(
                        ItemButtons(context.getString(R.string.ok),
                            onClickListener = {
                                d.dismiss()
                            })
                    )
                    d.show()
                }
            }
        }
        // Same preselection rule as in showEditDialog: a zero wkid and an unknown wkid both fall
        // back to the first zone.
        if (project.spatialReference != 0) {
            itemSpatialReference.selectedIndex =
                utmZones.indexOfFirst { it.wkid == project.spatialReference }.coerceAtLeast(0)
        } else {
            itemSpatialReference.selectedIndex = 0
        }

        val geoidModels = FileUtil.geoidModels()
        val itemGeoidModel =
            ItemSpinner(context.getString(R.string.geoid_model), geoidModels.toTypedArray())
        val indexGeoidModel = geoidModels.indexOf(project.model)
        if (indexGeoidModel != -1) {
            itemGeoidModel.selectedIndex = indexGeoidModel
        } else {
            itemGeoidModel.selectedIndex = 0
        }
        val itemDescription = ItemEditText(
            context.getString(R.string.description), project.description
        )

        itemDescription.setInputType(
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        )

        if (project.isCadastre) {
            d.addItem(itemCadastre)
        }
        d.addItem(itemProjectName)
        d.addItem(itemDate)
        if (project.enableTransformation) {
            d.addItem(itemTransformation7P)
        }
        d.addItem(itemSpatialReference)
        d.addItem(localizationItem2Columns)
        d.addItem(itemGeoidModel)
        // The customize button opens QuickCodeDialog with the same storage and settings stores,
        // then closes this sheet without saving its fields.
        d.addItem(
            Item2Columns(
                ItemTextView(
                    context.getString(R.string.quick_code),
                    context.getString(R.string.fast_measure),
                    isKeyValue = false
                ),
                ItemButtons(
                    context.getString(R.string.customize),
                    onClickListener = {
                        val dialog = QuickCodeDialog(
                            context,
                            context.getString(R.string.quick_code),
                            storageManager,
                            settingDataStore
                        )
                        dialog.show()
                        d.dismiss()
                    }
                )
            )
        )
        if (storageManager.project.projectName == project.projectName) {
            d.addItem(
                ItemTextView(
                    context.getString(R.string.attributes),
                    context.getString(R.string.addEditAttributes),
                    onClickListener = {
                        d.dismiss()
                        showCustomAttributesDialog(
                            context, storageManager
                        )
                    }
                )
            )
        }

        d.addItem(itemDescription)
        d.addItem(
            ItemButtons(
                context.getString(R.string.save), context.getString(R.string.cancel),
                onClickListener = { v ->
                    if (v.id == R.id.item_btn1) {
                        val b = StorageManager.updateProjectDescription(
                            context,
                            project.projectName,
                            itemDescription.text,
                            itemGeoidModel.selectedValue,
                            utmZones[itemSpatialReference.selectedIndex].wkid
                        )
                        project.description = itemDescription.text
                        project.model = itemGeoidModel.selectedValue ?: ""
                        project.spatialReference = utmZones[itemSpatialReference.selectedIndex].wkid
                        // Runs after the in-memory project holds the new geoid model and zone, so
                        // the reconfiguration sees the chosen values. It runs whatever b reports.
                        GeoidGridManager.reconfigure(project)
                        onSave(project, b)
                    }
                    d.dismiss()
                }
            )
        )
        d.show()
    }

    /**
     * Lists the open project's custom point fields as rows captioned with their default values.
     * Layout: add button at 0, disabled header at 1, one row per field, back button last. Tapping
     * a row opens showEditCustomField, and its result replaces that row's caption. New fields
     * saved in showNewAttributeDialog are inserted just above the back button.
     */
    private fun showCustomAttributesDialog(
        context: Context, storageManager: StorageManager
    ) {
        val d = CustomDialog(
            context,
            titleResId = R.string.addEditAttributes,
            themeResId = R.style.ResponsiveDialogTheme,
            mode = CustomDialog.DialogMode.NORMAL,
            onHelpRequest = {
                startHelpActivity(context, "help-add-code")
            }
        )

        // The onSave closure ends with Unit so its type is (ModelCustomField) -> Unit, as
        // showNewAttributeDialog requires. It builds a row for the new field that behaves like the
        // rows built in the loop below.
        d.addItem(
            ItemButtons(
                context.getString(R.string.add_new_attribute),
                onClickListener = {
                    val onSave = { modelCustomField: ModelCustomField ->
                        val itemEditText = ItemTextView(
                            modelCustomField.name,
                            modelCustomField.getDefaultValues(",") ?: "",
                            isKeyValue = false,
                        )
                        itemEditText.setOnClickListener {
                            // The caption is replaced by the joined string that
                            // showEditCustomField returns, for example "a, b". The dialog is then
                            // notified so the change shows.
                            showEditCustomField(
                                context,
                                modelCustomField,
                                storageManager
                            ) { value ->
                                itemEditText.caption = value ?: ""
                                d.notifyDataSetChanged()
                            }
                        }
                        // Insert above the trailing "back" button
                        d.addItem(itemEditText, d.itemCount - 1)
                        d.notifyDataSetChanged()
                        Unit
                    }
                    showNewAttributeDialog(context, storageManager, onSave)
                }
            )
        )
        d.addItem(
            ItemTextView(
                context.getString(R.string.list_of_attributes),
                context.getString(R.string.select_attr_to_edit),
                isKeyValue = false
            ).setEnable(false)
        )
        // These rows land between the header and the back button, which is added after this loop.
        // A null from getDefaultValues shows as an empty caption.
        for (customField in storageManager.project.allCustomFieldsPoints) {
            val itemEditText = ItemTextView(
                customField.name,
                customField.getDefaultValues(",") ?: "",
                isKeyValue = false
            )
            itemEditText.setOnClickListener {
                showEditCustomField(
                    context,
                    customField,
                    storageManager
                ) { value ->
                    itemEditText.caption = value ?: ""
                    d.notifyDataSetChanged()
                }
            }
            d.addItem(itemEditText)
        }

        d.addItem(
            ItemButtons(
                context.getString(R.string.back),
                onClickListener = {
                    d.dismiss()
                }
            ))
        d.show()
    }

    /**
     * Collects a new field name and an ordered list of default values. Layout: name at 0, default
     * value at 1, add-value button at 2, save/cancel at 3, value checkboxes from 4, and a delete
     * button last once any value exists. onSave runs only after
     * dataStore.project.setCustomPointFields accepts the field.
     */
    private fun showNewAttributeDialog(
        context: Context,
        dataStore: StorageManager,
        onSave: (ModelCustomField) -> Unit
    ) {
        // Holds the values added so far. It rejects duplicates, and the delete handler keeps it in
        // step.
        val set = HashSet<String>()

        val d = CustomDialog(
            context,
            titleResId = R.string.add_new_attribute,
            themeResId = R.style.ResponsiveDialogTheme,
            mode = CustomDialog.DialogMode.NORMAL
        )
        val itemAttr = ItemTrimmedEditText(context.getString(R.string.attribute_name))
        val itemAttrValue = ItemTrimmedEditText(context.getString(R.string.default_value))
        d.addItem(itemAttr)
        d.addItem(itemAttrValue)

        // Value checkboxes start at index 4, the delete button is the last item
        val buttons = ItemButtons(
            context.getString(R.string.delete),
            onClickListener = { v ->
                var i = 4
                while (i < d.itemCount - 1) {
                    // Only checkboxes sit between index 4 and the delete button. After a removal,
                    // i-- then i++ leave i on the same slot, which now holds the next checkbox.
                    // Example: A(checked) at 4, B(checked) at 5, C at 6, delete at 7. A is removed
                    // and i stays 4. B moves to 4 and is removed too. C is kept, i becomes 5 and
                    // the loop ends.
                    d.getItem(i)?.apply {
                        val cb = this as ItemCheckBox
                        if (cb.isChecked) {
                            set.remove(cb.title)
                            d.removeItem(i)
                            i--
                        }
                        i++
                    }
                }
                if (d.itemCount == 5) {
                    // itemCount 5 means only the four fixed items and the delete button remain, so
                    // the delete button is removed and the layout returns to its empty state.
                    d.removeItem(4)
                }
                d.notifyDataSetChanged()
            }
        )
        d.addItem(
            ItemButtons(
                context.getString(R.string.add_value),
                onClickListener = { v ->
                    if (v.id == R.id.item_btn1) {
                        // Index 1 is itemAttrValue, the default-value field.
                        val value = (d.getItem(1) as ItemTrimmedEditText?)?.text
                        if (value != null && value.length > 0) {
                            if (set.contains(value)) {
                                toastShort(
                                    context,
                                    R.string.value_already_exists,
                                    Toasty.Type.ERROR
                                )
                                return@ItemButtons
                            }
                            // With exactly four items no value exists yet, so the delete button is
                            // appended first. The new checkbox then goes in at 4, above it and
                            // above older values, so the newest value shows first.
                            if (d.itemCount == 4) {
                                d.addItem(buttons)
                            }
                            d.addItem(ItemCheckBox(value), 4)

                            set.add(value)
                            (d.getItem(1) as ItemTrimmedEditText).setText("")
                            d.notifyDataSetChanged()
                        } else {
                            toastShort(
                                context,
                                R.string.please_enter_valid,
                                Toasty.Type.ERROR
                            )
                        }
                    }
                }
            )
        )

        d.addItem(
            ItemButtons(
                context.getString(R.string.save), context.getString(R.string.cancel),
                onClickListener = { v ->
                    if (v.id == R.id.item_btn2) {
                        d.dismiss()
                        return@ItemButtons
                    }
                    itemAttr.setText(
                        StringFormatUtils.trim(itemAttr.text)
                    )
                    d.notifyDataSetChanged()
                    val customFieldName = itemAttr.text
                    if (!Validator.isValidField(customFieldName)) {
                        toastShort(
                            context,
                            R.string.please_enter_valid,
                            Toasty.Type.ERROR
                        )
                    } else {
                        // The checkboxes fill itemCount - 5 slots, from 4 to itemCount - 2. Each
                        // index maps to getItem(itemCount - 2 - index), reading bottom-up so the
                        // array keeps the order the values were added. Example: add "a" then "b".
                        // Now b is at 4, a at 5, delete at 6, and itemCount is 7. Index 0 reads 5
                        // = "a" and index 1 reads 4 = "b".
                        val modelCustomField = ModelCustomField(
                            -1L,
                            customFieldName,
                            "",
                            if (d.itemCount <= 4) emptyArray() else Array(d.itemCount - 5) { index ->
                                (d.getItem(d.itemCount - 5 - index - 1 + 4) as ItemCheckBox?)?.title ?: ""
                            }.filterNotNull().toTypedArray()
                        )
                        // A false result is shown as a name clash, and the dialog stays open so
                        // the user can rename.
                        if (dataStore.project.setCustomPointFields(modelCustomField)) {
                            onSave.invoke(modelCustomField)
                            d.dismiss()
                        } else {
                            toastShort(
                                context,
                                R.string.attribute_name_exists,
                                Toasty.Type.ERROR
                            )
                        }
                    }
                }
            )
        )
        d.show()
    }

    /**
     * Edits the default values of an existing field. Layout: new-value field at 0, add/save/back
     * buttons at 1, value checkboxes from 2, delete button last while any value exists. Save
     * writes the values into customField, stores it through
     * storageManager.project.setCustomPointFields and passes them to onSave joined with ", ".
     */
    private fun showEditCustomField(
        context: Context,
        customField: ModelCustomField,
        storageManager: StorageManager,
        onSave: (String?) -> Unit
    ) {
        val d = CustomDialog(
            context,
            titleText = context.getString(R.string.edit_attribute) + " (" + customField.name + ")",
            themeResId = R.style.ResponsiveDialogTheme,
            mode = CustomDialog.DialogMode.NORMAL
        )

        // Seeded with the field's current values below, so adding one of them again is rejected.
        val set = HashSet<String>()
        // Value checkboxes start at index 2, the delete button is the last item
        val buttons = ItemButtons(
            context.getString(R.string.delete),
            onClickListener = { v ->
                var i = 2
                while (i < d.itemCount - 1) {
                    // The same deletion walk as in showNewAttributeDialog, starting at 2. i stays
                    // put after a removal because the next checkbox moves into slot i.
                    d.getItem(i)?.apply {
                        val cb = this as ItemCheckBox
                        if (cb.isChecked) {
                            set.remove(cb.title)
                            d.removeItem(i)
                            i--
                        }
                        i++
                    }
                }
                if (d.itemCount == 3) {
                    // itemCount 3 leaves only the input, the button row and the delete button, so
                    // the delete button is removed too.
                    d.removeItem(2)
                }
                d.notifyDataSetChanged()
            }
        )
        val itemDefaultValue = ItemEditText(
            context.getString(R.string.new_default_value)
        )

        d.addItem(itemDefaultValue)
        d.addItem(
            ItemButtons(
                context.getString(R.string.add_value), context.getString(R.string.save),
                context.getString(R.string.back),
                onClickListener = { v ->
                    if (v.id == R.id.item_btn1) {
                        if (itemDefaultValue.text.isNotEmpty()) {
                            // The trimmed text is written back before the duplicate check, so " a"
                            // and "a" count as the same value.
                            itemDefaultValue.setText(
                                StringFormatUtils.trim(itemDefaultValue.text)
                            )
                            d.notifyDataSetChanged()
                            if (set.contains(itemDefaultValue.text)) {
                                toastShort(
                                    context,
                                    R.string.value_already_exists,
                                    Toasty.Type.ERROR
                                )
                                return@ItemButtons
                            }
                            // Two items means no checkboxes and no delete button yet. The delete
                            // button is appended first, then the new checkbox goes in at 2, ahead
                            // of the existing values.
                            if (d.itemCount == 2) {
                                d.addItem(buttons)
                            }
                            d.addItem(ItemCheckBox(itemDefaultValue.text), 2)
                            set.add(itemDefaultValue.text)
                            itemDefaultValue.setText("")
                            d.notifyDataSetChanged()
                        } else {
                            toastShort(
                                context,
                                R.string.please_enter_valid,
                                Toasty.Type.ERROR
                            )
                        }
                    } else if (v.id == R.id.item_btn2) {
                        // Reads the checkboxes top-down from 2, so newly added values come before
                        // the loaded ones. Example: loaded "x" and "y", then added "z". The items
                        // are z at 2, x at 3, y at 4 and delete at 5, so itemCount is 6 and
                        // strings = [z, x, y].
                        val strings = if (d.itemCount <= 2) emptyArray() else Array(d.itemCount - 3) { index ->
                            (d.getItem(index + 2) as ItemCheckBox?)?.title ?: ""
                        }
                        customField.defaultValues = strings.filterNotNull().toTypedArray()
                        storageManager.project.setCustomPointFields(customField)
                        d.dismiss()
                        // The caption returned to the caller joins the values with ", ". [z, x, y]
                        // gives "z, x, y", and no values give an empty string.
                        var result = ""
                        if (strings.isNotEmpty()) {
                            result += strings[0]
                            for (i in 1 until strings.size) {
                                result += ", " + strings[i]
                            }
                        }
                        onSave.invoke(result)
                    } else if (v.id == R.id.item_btn3) {
                        d.dismiss()
                    }
                }
            ))
        // A null or empty array, or one holding a single empty string, adds no checkboxes and no
        // delete button. Otherwise the values are appended in stored order after the button row,
        // and the delete button goes last.
        if (!customField.defaultValues.isNullOrEmpty()) {
            if (!(customField.defaultValues?.size == 1 && customField.defaultValues?.get(0)
                    ?.isEmpty() == true)
            ) {
                for (defaultValue in customField.defaultValues!!) {
                    set.add(defaultValue)
                    d.addItem(ItemCheckBox(defaultValue))
                }
                d.addItem(buttons)
            }
        }
        d.show()
    }
}
