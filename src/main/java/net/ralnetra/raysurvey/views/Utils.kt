/*
 * Builds feature dialogs from CustomDialog items: detail sheets for a stored point or line/area, a
 * sheet for a line or area not yet stored, a manual point form, and an editor listener for DMS
 * angles. Detail rows come from template column keys, with values looked up one key at a time
 * through ColumnsUtil. Editable rows carry their key as a tag and a click listener given the
 * dialog, the row and a save action. onPointClick and the multipoint click methods open
 * editCaption, which checks the typed value, writes it to the row and runs the save callback. Ref
 * holders let save actions built early reach rows created later in the same method.
 */
package net.ralnetra.raysurvey.views

import android.content.Context
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.calibration.LocalizationUtil
import net.ralnetra.raysurvey.cogo.CogoUtils
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.photo.PhotoDialog
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.toastShort

/**
 * Shared dialogs: point and line/area details (edit, delete, photo, stakeout), the details of a
 * line or area being drawn, manual point entry, and the DMS input helper.
 */
object Utils {

    /**
     * Decimal keypad that also allows a minus sign; used for coordinates, heights and antenna
     * height.
     */
    private const val NUMBER = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED

    /**
     * On the keyboard action, closes the part typed so far with the next of °, ′ and ″, so a DMS
     * angle can be typed on a number keyboard. A decimal value is left alone.
     */
    val newDsmActionListener = TextView.OnEditorActionListener { v, _, event ->
        if (event != null && event.action == KeyEvent.ACTION_UP) return@OnEditorActionListener true
        // For example, "-45" gets "°", "45°30" gets "′", and "45°30′12.5" gets "″". A decimal such
        // as "45.5" matches no pattern, so false is returned and the keyboard action goes on as
        // usual.
        val text = v.text.toString()
        val mark = when {
            !text.contains('°') -> if (Regex("-?\\d+").matches(text)) "°" else null
            !text.contains('′') -> if (Regex("\\d+").matches(text.substringAfter('°'))) "′" else null
            !text.contains('″') -> if (Regex("\\d+(\\.\\d*)?").matches(text.substringAfter('′'))) "″" else null
            else -> null
        } ?: return@OnEditorActionListener false
        // Assigning the text resets the cursor, so it is moved back to the end for the next part.
        v.text = text + mark
        (v as? EditText)?.setSelection(v.text.length)
        true
    }

    /**
     * Builds the sheet for one point. It adds a row per non-custom template column, then a row per
     * project custom field, with values read from point.customFields. Name, antenna height and
     * every custom-field row get click listeners sharing one save action. Each button label is
     * null when its condition is false. This method never deletes from storage itself; that is
     * left to onDelete.
     */
    fun showPointDetailsDialog(
        context: Context,
        template: ModelColumnsTemplate,
        spatialReference: Int,
        point: ModelPoint,
        isMultipointPoint: Boolean,
        showStakeout: Boolean,
        canTakePhoto: Boolean = true,
        storage: StorageManager,
        onStakeout: ((point: ModelPoint) -> Unit)? = null,
        onUpdate: ((point: ModelPoint) -> Unit)? = null,
        onDelete: (() -> Unit)? = null,
        onAttach: (() -> Unit)? = null,
        onTakePhotoForMultiPoint: (Long, Boolean) -> Unit
    ) {
        val dialog = CustomDialog(context, R.string.point_data, dialogMode = CustomDialog.DialogMode.NORMAL)
        // Created empty because the save action is built before the rows; the key loop fills these
        // holders.
        val nameTextView = Ref.ObjectRef<ItemTextView?>()
        val antHeightTextView = Ref.ObjectRef<ItemTextView?>()
        val elHeightTextView = Ref.ObjectRef<ItemTextView?>()
        // Read once, so the save action and the custom rows use the same field list.
        val customFields = storage.project.getAllCustomFieldsPoints()
        val mapCustomFieldToTextView = HashMap<String, ItemTextView>()
        val save = PointSaveEditsAction(
            nameTextView, antHeightTextView, point, elHeightTextView, context, customFields,
            mapCustomFieldToTextView, storage, isMultipointPoint, onUpdate
        )
        // Custom-prefixed columns are skipped here because the custom fields get their own rows
        // below.
        val keys = ColumnsUtil.getPointHeaderData(template).filter { !it.startsWith(ColumnsUtil.CUSTOM_PREFIX) }
        // labels[i] must pair with keys[i], so the label conversion has to keep the order and
        // count of keys.
        val labels = ColumnsUtil.trimHeaders(ColumnsUtil.convertKeysToLabels(ArrayList(keys)))
        keys.forEachIndexed { i, key ->
            val value = ColumnsUtil.getPointRowData(point, false, spatialReference, arrayListOf(key)).firstOrNull() ?: ""
            val item = ItemTextView(labels[i], value, isKeyValue = true)
            when (key) {
                ColumnsUtil.POINT_NAME_KEY -> nameTextView.element = item
                ColumnsUtil.POINT_ANT_HEIGHT_KEY -> antHeightTextView.element = item
                ColumnsUtil.POINT_EL_HEIGHT_KEY -> elHeightTextView.element = item
            }
            // Only the name and antenna height are editable. Elevation height is handed to the
            // save action but gets no click listener.
            if (key == ColumnsUtil.POINT_NAME_KEY || key == ColumnsUtil.POINT_ANT_HEIGHT_KEY)
                editable(item, key, PointClickListener(point, context, dialog, item, save, storage))
            dialog.addItem(item)
        }
        customFields.forEach { field ->
            val item = ItemTextView(field.name, point.customFields[field.name] ?: "", isKeyValue = true)
            // Keyed by field name, so the save action receives each custom row by its field.
            mapCustomFieldToTextView[field.name] = item
            editable(item, field.name, PointClickListener(point, context, dialog, item, save, storage))
            dialog.addItem(item)
        }
        dialog.addItem(
            ItemButtons(
                if (showStakeout) context.getString(R.string.stakeout) else null,
                if (canTakePhoto) context.getString(R.string.type_image) else null,
                if (onDelete != null) context.getString(R.string.delete) else null
            ) { v ->
                when (v.id) {
                    // Closes the sheet and publishes the point in
                    // ApplicationManager.refPointStakeout before onStakeout and onAttach run.
                    R.id.item_btn1 -> {
                        dialog.dismiss()
                        ApplicationManager.refPointStakeout.value = point
                        onStakeout?.invoke(point)
                        onAttach?.invoke()
                    }
                    R.id.item_btn2 -> {
                        dialog.dismiss()
                        showPhoto(context, point.pictureURI, point.id, false, storage, onTakePhotoForMultiPoint)
                    }
                    // Delete asks for confirmation first; the sheet closes and onDelete runs only
                    // on agreement.
                    R.id.item_btn3 -> AlertDialog.showAgreement(
                        context, R.string.delete, context.getString(R.string.are_you_sure_to_delete),
                        CustomDialog.DialogMode.WARNING
                    ) {
                        dialog.dismiss()
                        onDelete?.invoke()
                    }
                }
            })
        dialog.show()
    }

    /**
     * Builds the sheet for a stored line or area. Rows come from the visible polyline or polygon
     * columns, and only the name row is editable, with the current name exempt from the duplicate
     * check. Deletion happens here: removed from the project first, then from the map, then
     * onDelete.
     */
    fun showMultiPointDetailsDialog(
        context: Context,
        template: ModelColumnsTemplate,
        spatialReference: Int,
        multipoint: ModelMultipoint,
        storage: StorageManager,
        onUpdate: ((multipoint: ModelMultipoint) -> Unit)? = null,
        onDelete: (() -> Unit)? = null,
        onStakeout: (() -> Unit)? = null,
        onReport: (() -> Unit)? = null,
        onAttach: (() -> Unit)? = null,
        onTakePhotoForMultiPoint: (Long, Boolean) -> Unit
    ) {
        // Any type other than polyline is treated as an area, for the title, columns, row data,
        // name errors and map deletion.
        val isLine = multipoint.type == ModelMultipoint.polyline
        val dialog = CustomDialog(
            context, if (isLine) R.string.line_data else R.string.area_data,
            dialogMode = CustomDialog.DialogMode.NORMAL
        )
        val nameTextView = Ref.ObjectRef<ItemTextView?>()
        val save = MultipointSaveEditsAction(nameTextView, multipoint, storage, context, onUpdate)
        val keys = if (isLine) template.visiblePolylineColumns else template.visiblePolygonColumns
        addMultipointRows(dialog, keys, nameTextView) { key ->
            if (isLine) ColumnsUtil.getPolylineRowData(multipoint, spatialReference, arrayListOf(key))
            else ColumnsUtil.getPolygonRowData(multipoint, spatialReference, arrayListOf(key))
        }
        // When the template hides the name column, no name row exists and the name cannot be
        // edited from this sheet.
        nameTextView.element?.let {
            editable(it, ColumnsUtil.POLYLINE_NAME_KEY,
                MultipointFirstClickListener(context, dialog, it, storage, save, multipoint))
        }
        dialog.addItem(
            ItemButtons(
                if (isLine) context.getString(R.string.stakeout) else null,
                if (onReport != null) context.getString(R.string.points) else null,
                context.getString(R.string.type_image)
            ) { v ->
                dialog.dismiss()
                // The sheet has already closed by now for every button, including the photo one.
                when (v.id) {
                    R.id.item_btn1 -> {
                        ApplicationManager.refLineStakeout.value = multipoint
                        onStakeout?.invoke()
                        onAttach?.invoke()
                    }
                    R.id.item_btn2 -> onReport?.invoke()
                    R.id.item_btn3 -> showPhoto(context, multipoint.pictureURI, multipoint.id, true, storage, onTakePhotoForMultiPoint)
                }
            })
        dialog.addItem(ItemButtons(context.getString(R.string.delete)) {
            AlertDialog.showAgreement(
                context, R.string.delete, context.getString(R.string.are_you_sure_to_delete),
                CustomDialog.DialogMode.WARNING
            ) {
                // The map is updated only after the project reports a successful delete. On
                // failure the sheet stays open with an error toast.
                if (storage.project.deleteMultipoint(multipoint.id, true)) {
                    if (isLine) MapManager.instance?.deletePolyline(multipoint.id)
                    else MapManager.instance?.deletePolygon(multipoint.id)
                    context.toastShort(R.string.deleted_success, Toasty.Type.SUCCESS)
                    dialog.dismiss()
                    onDelete?.invoke()
                } else context.toastShort(R.string.can_not_delete, Toasty.Type.ERROR)
            }
        })
        dialog.show()
    }

    /**
     * Builds the sheet for a line or area not yet stored, with the temp row data. If no name
     * column is visible, a name row is inserted at the top so a name can always be set. Save
     * checks the name with no exemption, so even an unchanged name must not already exist in the
     * project.
     */
    fun showTempMultiPointDetailsDialog(
        context: Context,
        template: ModelColumnsTemplate,
        spatialReference: Int,
        multipoint: ModelMultipoint,
        storage: StorageManager,
        onDiscard: () -> Unit,
        onSave: (multipoint: ModelMultipoint) -> Unit
    ) {
        val isLine = multipoint.type == ModelMultipoint.polyline
        val dialog = CustomDialog(
            context, if (isLine) R.string.line_data else R.string.area_data,
            dialogMode = CustomDialog.DialogMode.NORMAL,
            onHelpRequest = TempMultipointHelpAction(multipoint, context)
        )
        // Made non-cancelable so the user leaves through save or discard.
        dialog.setCancelable(false)
        val nameTextView = Ref.ObjectRef<ItemTextView?>()
        val keys = if (isLine) template.visiblePolylineColumns else template.visiblePolygonColumns
        addMultipointRows(dialog, keys, nameTextView) { key ->
            if (isLine) ColumnsUtil.getTempPolylineRowData(multipoint, spatialReference, arrayListOf(key))
            else ColumnsUtil.getTempPolygonRowData(multipoint, spatialReference, arrayListOf(key))
        }
        if (nameTextView.element == null) {
            nameTextView.element = ItemTextView(context.getString(R.string.name), multipoint.name, isKeyValue = true)
            // Index 0 puts the inserted name row above the column rows.
            dialog.addItem(nameTextView.element, 0)
        }
        nameTextView.element?.let {
            editable(it, ColumnsUtil.POLYLINE_NAME_KEY, MultipointSecondClickListener(
                context, dialog, it, storage, TempMultipointSaveEditsAction(nameTextView, multipoint), multipoint
            ))
        }
        dialog.addItem(ItemButtons(context.getString(R.string.save), context.getString(R.string.discard)) { v ->
            if (v.id == R.id.item_btn1) {
                // Checked again on save because the name may never have been edited; a null
                // currentName gives no exemption.
                val error = nameError(multipoint, multipoint.name, storage, null)
                if (error != null) {
                    context.toastShort(error, Toasty.Type.ERROR)
                    return@ItemButtons
                }
                dialog.dismiss()
                onSave(multipoint)
            } else {
                dialog.dismiss()
                onDiscard()
            }
        })
        dialog.show()
    }

    /**
     * Opens the caption editor for a point row, picking the input type and the check from the
     * row's tag. Antenna height gets the numeric keypad and must parse to a finite number. A name
     * must be non-empty, valid, and not used by another point, though keeping the current name
     * passes. Custom fields pass unchecked.
     */
    fun onPointClick(point: ModelPoint, context: Context, dialog: CustomDialog, textView: ItemTextView, function: () -> Unit, v: View, storage: StorageManager) {
        val key = textView.getTag()
        editCaption(context, dialog, textView, if (key == ColumnsUtil.POINT_ANT_HEIGHT_KEY) NUMBER else InputType.TYPE_CLASS_TEXT, {
            when (key) {
                ColumnsUtil.POINT_NAME_KEY -> when {
                    it.isEmpty() -> R.string.please_insert_point_name
                    !Validator.isValidName(it) -> R.string.invalid_chars
                    it != point.name && storage.project.checkPointNameIsExist(it) -> R.string.point_name_exists_change_it
                    else -> null
                }
                ColumnsUtil.POINT_ANT_HEIGHT_KEY -> if (Validator.isDouble(it)) null else R.string.please_enter_valid
                else -> null
            }
        }, function)
    }

    /**
     * For a stored line or area the current name is exempt, so saving it unchanged passes.
     */
    fun onMultipointFirstClick(context: Context, dialog: CustomDialog, textView: ItemTextView, storage: StorageManager, function: () -> Unit, multipoint: ModelMultipoint, v: View) {
        editCaption(context, dialog, textView, InputType.TYPE_CLASS_TEXT, { nameError(multipoint, it, storage, multipoint.name) }, function)
    }

    /**
     * For a line or area not yet stored, no name is exempt, as the temporary sheet's save check
     * also requires.
     */
    fun onMultipointSecondClick(context: Context, dialog: CustomDialog, textView: ItemTextView, storage: StorageManager, function: () -> Unit, multipoint: ModelMultipoint, v: View) {
        editCaption(context, dialog, textView, InputType.TYPE_CLASS_TEXT, { nameError(multipoint, it, storage, null) }, function)
    }

    /**
     * Builds the manual point form: name, coordinate system, two coordinates and a height. WGS84
     * takes degrees as decimals or DMS; UTM and local take easting and northing. Local values
     * first go through the project localization to UTM, and then any projected pair is converted
     * to WGS84 from the project's spatial reference. A point is stored only when the name,
     * coordinates and height all pass.
     */
    fun showManualPoint(
        context: Context,
        onFeatureStored: OnFeatureStored,
        storage: StorageManager,
        nextPointName: String,
        config: MeasuringConfigs
    ) {
        // Shared with the spinner listener, which receives the same fields, flag and dialog.
        val mapUtil = MapUtils()
        // Starts true and is handed to the spinner listener; this method does not read it again.
        val isUtm = Ref.BooleanRef().apply { element = true }
        val dialog = CustomDialog(
            context, R.string.add_new_point, dialogMode = CustomDialog.DialogMode.NORMAL,
            onHelpRequest = ManualPointHelpAction(context)
        )
        val name = ItemTrimmedEditText(context.getString(R.string.point_name), nextPointName)
        val x = ItemTrimmedEditText(context.getString(R.string.longitude)).setInputType(NUMBER).setActionListener(newDsmActionListener)
        val y = ItemTrimmedEditText(context.getString(R.string.latitude)).setInputType(NUMBER).setActionListener(newDsmActionListener)
        val z = ItemTrimmedEditText(context.getString(R.string.height), "0").setInputType(NUMBER)
        val projectModel = storage.project.getProjectModel()
        // Used only when the project has a localization result and has it enabled; only then is
        // LOCAL offered.
        val localization = projectModel?.localizationResult?.takeIf { projectModel.localizationEnable }
        // Order matters: the save code reads index 0 as WGS84 and index 2 as local.
        val systems = arrayListOf(UTMZone.WGS84.title, UTMZone.UTM.title)
        if (localization != null) systems.add(UTMZone.LOCAL.title)
        val system = ItemSpinner(
            context.getString(R.string.coordinate_system), systems.toTypedArray(), 0,
            onItemSelected = CoordsSystemSpinnerListener(mapUtil, x, y, storage, isUtm, context, z, dialog)
        )
        dialog.addItem(name)
        dialog.addItem(system)
        dialog.addItem(x)
        dialog.addItem(y)
        dialog.addItem(z)
        dialog.addItem(ItemButtons(context.getString(R.string.save), context.getString(R.string.cancel)) { v ->
            if (v.id != R.id.item_btn1) {
                dialog.dismiss()
                return@ItemButtons
            }
            val error = when {
                name.text.isEmpty() -> R.string.please_insert_point_name
                !Validator.isValidName(name.text) -> R.string.invalid_chars
                // Unlike editing an existing point, any point already using this name counts as a
                // clash.
                storage.project.checkPointNameIsExist(name.text) -> R.string.point_name_exists_change_it
                else -> null
            }
            val sr = storage.project.getSpatialReference()
            val height = z.text.toDoubleOrNull()
            // For example, with WGS84, x "12.5" and y "-45.25" give Pair(12.5, -45.25), while y
            // "91" gives null because latitude is above 90.
            val lonLat: Pair<Double, Double>? = when (system.selectedIndex) {
                0 -> {
                    val lon = parseAngle(x.text)
                    val lat = parseAngle(y.text)
                    if (lon != null && lat != null && lon in -180.0..180.0 && lat in -90.0..90.0) Pair(lon, lat) else null
                }
                else -> {
                    val e = x.text.toDoubleOrNull()
                    val n = y.text.toDoubleOrNull()
                    if (e == null || n == null) null else {
                        // Index 2 exists only when localization is present, so otherwise the typed
                        // pair is projected as UTM directly.
                        val utm = if (system.selectedIndex == 2 && localization != null)
                            LocalizationUtil.getUTMFromLocalPosition(e, n, localization) else Pair(e, n)
                        // The WGS84 result's x and y become longitude and latitude.
                        val p = mapUtil.project(utm.first, utm.second, sr, UTMZone.WGS84.wkid)
                        Pair(p.x, p.y)
                    }
                }
            }
            if (error != null || lonLat == null || height == null) {
                // A name error takes priority in the toast. Otherwise one invalid-coordinates
                // message covers bad coordinates and a bad height alike.
                context.toastShort(error ?: R.string.invalid_coordinates, Toasty.Type.ERROR)
                return@ItemButtons
            }
            val point = ModelPoint(PointClass.MANUAL).apply {
                this.name = name.text
                lon = lonLat.first
                lat = lonLat.second
                // Local heights are converted with the project model, matching the local position
                // conversion above.
                this.height = if (system.selectedIndex == 2 && projectModel != null)
                    LocalizationUtil.getUTMHeightFromLocalHeight(height, projectModel) else height
                date = StringFormatUtils.getCurrentDateUS()
            }
            // On a failed store the form stays open, so the entry can be retried.
            if (storage.project.storePoint(point)) {
                dialog.dismiss()
                context.toastShort(R.string.saved, Toasty.Type.SUCCESS)
                onFeatureStored.onStorePoint(point)
            } else context.toastShort(R.string.store_point_failed, Toasty.Type.ERROR)
        })
        dialog.show()
    }

    /**
     * Reads a plain decimal, or a DMS text accepted by dms360Regex, split at the three marks. Once
     * accepted, "-12°30′36″" gives -(12 + 0.5 + 0.01) = -12.51. The sign is taken from the text,
     * not from d, so "-0°30′" stays negative even though -0 carries no usable sign.
     */
    private fun parseAngle(text: String): Double? {
        if (!text.contains('°')) return text.toDoubleOrNull()
        if (!CogoUtils.dms360Regex.matches(text)) return null
        val d = text.substringBefore('°').toDouble()
        val m = text.substringAfter('°').substringBefore('′').toDouble()
        val s = text.substringAfter('′').substringBefore('″').toDouble()
        val value = Math.abs(d) + m / 60 + s / 3600
        return if (text.startsWith("-")) -value else value
    }

    /**
     * The tag is the column key or field name; onPointClick reads it back to choose the input type
     * and the check.
     */
    private fun editable(item: ItemTextView, key: String, listener: View.OnClickListener) {
        item.bindTag(key)
        item.setClickable(true)
        item.setOnClickListener(listener)
    }

    /**
     * Adds one row per key, using the first value the lookup returns or an empty string. The row
     * for the line or area name column is recorded in nameTextView.
     */
    private fun addMultipointRows(
        dialog: CustomDialog,
        keys: ArrayList<String>,
        nameTextView: Ref.ObjectRef<ItemTextView?>,
        value: (String) -> ArrayList<String>
    ) {
        val labels = ColumnsUtil.convertKeysToLabels(keys)
        keys.forEachIndexed { i, key ->
            val item = ItemTextView(StringFormatUtils.trim(labels[i]), value(key).firstOrNull() ?: "", isKeyValue = true)
            if (key == ColumnsUtil.POLYLINE_NAME_KEY || key == ColumnsUtil.POLYGON_NAME_KEY) nameTextView.element = item
            dialog.addItem(item)
        }
    }

    /**
     * Returns a message id, or null when the name is acceptable. currentName is the one name
     * allowed to stay unchanged, and the existence check is given the multipoint's type.
     */
    private fun nameError(multipoint: ModelMultipoint, name: String, storage: StorageManager, currentName: String?): Int? {
        val isLine = multipoint.type == ModelMultipoint.polyline
        return when {
            name.isEmpty() -> if (isLine) R.string.please_insert_line_name else R.string.please_insert_area_name
            !Validator.isValidName(name) -> R.string.invalid_chars
            name != currentName && storage.project.checkMultipointIsExist(name, multipoint.type) ->
                if (isLine) R.string.line_name_exists_change_it else R.string.area_name_exists_change_it
            else -> null
        }
    }

    /**
     * Opens a one-field editor over the sheet, prefilled with the row's caption and selected for
     * replacing. Save runs check on the typed text; an error keeps the editor open with a toast.
     * Otherwise the caption is written, the sheet redrawn and onDone called before the editor
     * closes, while Cancel only closes it.
     */
    private fun editCaption(
        context: Context,
        dialog: CustomDialog,
        textView: ItemTextView,
        inputType: Int,
        check: (String) -> Int?,
        onDone: () -> Unit
    ) {
        val editDialog = CustomDialog(context, titleText = textView.title, dialogMode = CustomDialog.DialogMode.NORMAL)
        val input = ItemTrimmedEditText(textView.title, textView.caption).setInputType(inputType)
            .setSelectAllOnFocus(true).requestFocus(true)
        editDialog.addItem(input)
        editDialog.addItem(ItemButtons(context.getString(R.string.save), context.getString(R.string.cancel)) { v ->
            if (v.id == R.id.item_btn1) {
                val error = check(input.text)
                if (error != null) {
                    context.toastShort(error, Toasty.Type.ERROR)
                    return@ItemButtons
                }
                // Written before onDone, so the callback already finds the new caption on the row.
                textView.caption = input.text
                dialog.notifyDataSetChanged()
                onDone()
            }
            editDialog.dismiss()
        })
        editDialog.show()
    }

    /**
     * With no picture stored, goes straight to onTakePhoto; otherwise PhotoDialog is shown with
     * the same callback.
     */
    private fun showPhoto(
        context: Context,
        picture: String?,
        id: Long,
        isMultiPoint: Boolean,
        storage: StorageManager,
        onTakePhoto: (Long, Boolean) -> Unit
    ) {
        if (picture.isNullOrEmpty()) onTakePhoto(id, isMultiPoint)
        else PhotoDialog(context, false, id, isMultiPoint, storage, onTakePhoto).show()
    }
}
