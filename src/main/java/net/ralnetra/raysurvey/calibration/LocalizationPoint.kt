/*
 * Runs one dialog for adding or editing a localization point pair: a source position with height,
 * and a local X/Y/Z, plus flags for horizontal and vertical control. The constructor loads the
 * project's point names and builds every dialog item. Values can be typed, picked from stored
 * points, measured, or taken from a map selection. Each picked point's lon/lat is projected
 * through the project's spatial reference and written into the fields. Save checks the fields and
 * passes a PointItem to savePoint. requestPoint is shared state between the pickers,
 * setSelectedPointFromMap and needMapPoint.
 */
package net.ralnetra.raysurvey.calibration

import android.content.Context
import android.text.InputType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.storage.database.DatabaseHandler
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.views.Utils
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemTrimmedEditText

/**
 * Results leave only through the callbacks. savePoint gets the checked entry, onDeleteItem gets
 * the edited point's rowIndex, localizationMeasure runs when the source picker returns a Boolean,
 * and onDismissListener runs on every dismiss. A null point means a new entry; a non-null one
 * prefills the fields and keeps its rowIndex on save.
 */
class LocalizationPoint(
    private val context: Context,

    private val point: Localization.PointItem? = null,
    private val currentProject: DatabaseHandler,
    private val measureManager: MeasureManager,
    private val isConnected: Boolean,
    private val localizationMeasure: () -> Unit,
    private val onDismissListener: () -> Unit,
    private val onDeleteItem: (id: Long) -> Unit,
    private val savePoint: (pointItem: Localization.PointItem) -> Unit,
) {

    /**
     * The source fields; the spinner switches the titles of the first two between
     * longitude/latitude and easting/northing. All these lateinit fields are assigned in
     * initItems, which init runs before any other member reads them.
     */
    private lateinit var xCoordsEditText: ItemTrimmedEditText
    private lateinit var yCoordsEditText: ItemTrimmedEditText
    private lateinit var heightEditText: ItemTrimmedEditText
    /**
     * The local coordinate fields, filled by hand or from the local point picker.
     */
    private lateinit var xEditText: ItemTrimmedEditText
    private lateinit var yEditText: ItemTrimmedEditText
    private lateinit var zEditText: ItemTrimmedEditText
    private lateinit var nameItem: ItemTrimmedEditText

    /**
     * Starts as a point at 0,0. Source and local picks overwrite its x, y and height in place with
     * the picked lon, lat and height. setSelectedPointFromMap sets it to null, and a later null or
     * Boolean source result stores a non-null point again.
     */
    internal var requestPoint: GeoPoint? = GeoPoint(0.0, 0.0)
    private val addNewPointDialog: CustomDialog =
        CustomDialog(
            context, R.string.add_new_point, R.style.ResponsiveDialogTheme,
            dialogMode = CustomDialog.DialogMode.NORMAL
        )

    /**
     * Each entry of allPointNames becomes a Temp, with the map value as display name and the key
     * as id; the same array feeds both pickers.
     */
    init {
        val mPointList = currentProject.allPointNames().map {
            Temp((it.value), it.key)
        }.toTypedArray().ifEmpty { arrayOf() }
        initItems(mPointList)
        // The dialog is dismissed by Save, Cancel and Delete, so this callback runs after each of
        // them.
        addNewPointDialog.setOnDismissListener {
            onDismissListener.invoke()
        }
    }

    private fun initItems(mPointList: Array<Temp>) {
        xCoordsEditText =
            ItemTrimmedEditText(context.getString(R.string.easting)).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        yCoordsEditText =
            ItemTrimmedEditText(context.getString(R.string.northing)).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // Position 0 is WGS84 and position 1 is UTM. Both fields are cleared on every change so a
        // value typed for one system is never read as the other.
        val spinner = ItemSpinner(context.getString(R.string.coordinate_system),
            arrayOf(UTMZone.WGS84.title, UTMZone.UTM.title),
            0,
            onItemSelected = { position, _ ->
                xCoordsEditText.text = ""
                yCoordsEditText.text = ""
                when (position) {
                    0 -> {
                        xCoordsEditText.title = context.getString(R.string.longitude)
                        yCoordsEditText.title = context.getString(R.string.latitude)
                        // Geographic input gets the shared DSM action listener; the UTM branch
                        // removes it by passing null.
                        xCoordsEditText.setActionListener(Utils.newDsmActionListener)
                        yCoordsEditText.setActionListener(Utils.newDsmActionListener)
                        // The adapter redraws the rows after the titles change.
                        addNewPointDialog.adapter.updateUI()
                    }

                    1 -> {
                        xCoordsEditText.title = context.getString(R.string.easting)
                        yCoordsEditText.title = context.getString(R.string.northing)
                        xCoordsEditText.setActionListener(null)
                        yCoordsEditText.setActionListener(null)
                        addNewPointDialog.adapter.updateUI()
                    }
                }
            })

        nameItem = ItemTrimmedEditText(context.getString(R.string.point_name))

        heightEditText =
            ItemTrimmedEditText(context.getString(R.string.height)).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)

        // The source picker can return null, a Boolean, a ModelPoint or a Temp;
        // updateSourceSelectedPointItem handles each case.
        val source = ItemButtons(context.getString(R.string.select_source_point),
            onClickListener = {
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                    context,
                    mPointList,
                    isConnected,
                    measureManager
                ) {
                    // The result is applied on the main thread one second after the picker
                    // returns.
                    CoroutineScope(Dispatchers.Main).launch {

                        delay(1000)

                        // If requestPoint is null at this moment, a fresh 0,0 point is passed
                        // instead; in the ModelPoint and Temp branches its changes are then
                        // dropped.
                        updateSourceSelectedPointItem(
                            it, requestPoint ?: GeoPoint(0.0, 0.0)
                        )

                    }
                }
            })

        xEditText =
            ItemTrimmedEditText(context.getString(R.string.x_coordinate)).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        yEditText =
            ItemTrimmedEditText(context.getString(R.string.y_coordinate)).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        zEditText =
            ItemTrimmedEditText(context.getString(R.string.z_coordinate)).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // The local picker is given only the stored point list, and its result goes to
        // updateLocalSelectedPointItem.
        val local = ItemButtons(context.getString(R.string.select_local_point),
            onClickListener = {
                ShowSelectionFeaturesHelper.showSearchPointTypeDialog(
                    context, mPointList
                ) {
                    updateLocalSelectedPointItem(
                        it, requestPoint ?: GeoPoint(0.0, 0.0)
                    )
                }
            })
        // Both control flags start checked for a new point; for an edit, the point's stored flags
        // replace them further down.
        val useHorizontalControl =
            ItemCheckBox(context.getString(R.string.use_horizontal_control), isChecked = true)
        val useVerticalControl =
            ItemCheckBox(context.getString(R.string.use_vertical_control), isChecked = true)
        // The order of addItem calls is the order of rows in the dialog: source block, local
        // block, flags, then Save/Cancel and an optional Delete.
        addNewPointDialog.addItem(ItemTextView(context.getString(R.string.source)))
        addNewPointDialog.addItem(nameItem)
        addNewPointDialog.addItem(xCoordsEditText)
        addNewPointDialog.addItem(yCoordsEditText)
        addNewPointDialog.addItem(heightEditText)
        addNewPointDialog.addItem(source)
        addNewPointDialog.addItem(ItemTextView(context.getString(R.string.local)))
        addNewPointDialog.addItem(xEditText)
        addNewPointDialog.addItem(yEditText)
        addNewPointDialog.addItem(zEditText)
        addNewPointDialog.addItem(local)
        addNewPointDialog.addItem(useHorizontalControl)
        addNewPointDialog.addItem(useVerticalControl)

        val addNewPointControl = ItemButtons(context.getString(R.string.save),
            context.getString(R.string.cancel),
            onClickListener = {
                when (it.id) {
                    // item_btn1 is Save and every other button is Cancel. Save needs a non-empty
                    // name and numeric source fields and local X/Y. Local Z is checked only while
                    // vertical control is ticked.
                    R.id.item_btn1 -> {
                        // Local Z is only required when vertical control is used
                        if (Validator.isDouble(xCoordsEditText.text) &&
                            Validator.isDouble(yCoordsEditText.text) &&
                            Validator.isDouble(heightEditText.text) &&
                            Validator.isDouble(xEditText.text) &&
                            Validator.isDouble(yEditText.text) &&
                            (!useVerticalControl.isChecked || Validator.isDouble(zEditText.text))
                            && nameItem.text.length != 0
                        ) {
                            // The fallbacks only apply to an unchecked Z. For example, with
                            // vertical control off and Z empty, z is saved as 0.0. rowIndex is -1
                            // for a new point.
                            savePoint(
                                Localization.PointItem(
                                    name = nameItem.text,
                                    easting = xCoordsEditText.text.toDoubleOrNull() ?: 0.0,
                                    northing = yCoordsEditText.text.toDoubleOrNull() ?: 0.0,
                                    height = heightEditText.text.toDoubleOrNull() ?: 0.0,
                                    x = xEditText.text.toDoubleOrNull() ?: 0.0,
                                    y = yEditText.text.toDoubleOrNull() ?: 0.0,
                                    z = zEditText.text.toDoubleOrNull() ?: 0.0,
                                    useHorizontalControl = useHorizontalControl.isChecked,
                                    useVerticalControl = useVerticalControl.isChecked,
                                    rowIndex = point?.rowIndex ?: -1

                                )
                            )

                            // Dismissing here also fires onDismissListener. On a failed check the
                            // dialog stays open and only the error toast appears.
                            addNewPointDialog.dismiss()

                        } else {
                            context.toastLong(
                                R.string.please_fill_all_fields,
                                Toasty.Type.ERROR
                            )
                        }
                    }

                    else -> {
                        addNewPointDialog.dismiss()
                    }
                }
            })
        addNewPointDialog.addItem(addNewPointControl)

        // Edit mode writes every stored value into its field, with 5 as the precision argument to
        // StringFormatUtils.getString, and copies the two flags.
        if (point != null) {
            xCoordsEditText.text = StringFormatUtils.getString(point.easting, 5)
            yCoordsEditText.text = StringFormatUtils.getString(point.northing, 5)
            heightEditText.text = StringFormatUtils.getString(point.height, 5)
            xEditText.text = StringFormatUtils.getString(point.x, 5)
            yEditText.text = StringFormatUtils.getString(point.y, 5)
            zEditText.text = StringFormatUtils.getString(point.z, 5)
            useHorizontalControl.isChecked = point.useHorizontalControl
            useVerticalControl.isChecked = point.useVerticalControl
            nameItem.text = point.name

            // Delete exists only for an existing point and sends its rowIndex, not its name.
            addNewPointDialog.addItem(ItemButtons(context.getString(R.string.delete),
                onClickListener = {
                    onDeleteItem(point.rowIndex)
                    addNewPointDialog.dismiss()
                }
            ))
        }

    }


    /**
     * Shows the same dialog instance each time; all items were built once in init.
     */
    fun show() {
        addNewPointDialog.show()

    }

    /**
     * A null result stores the given point and hides the dialog; a Boolean result does the same
     * and also starts localizationMeasure. Hide, unlike dismiss, does not fire onDismissListener,
     * so the dialog can be shown again later.
     */
    private fun updateSourceSelectedPointItem(it: Any?, requestPoint: GeoPoint?) {

        when (it) {
            null -> {
                this.requestPoint = requestPoint
                addNewPointDialog.hide()
            }
            is Boolean -> {
                this.requestPoint = requestPoint
                localizationMeasure()
                addNewPointDialog.hide()
            }

            is ModelPoint -> {
                // A ModelPoint's lon, lat and height go into the given point. Its projected x and
                // y fill the source fields whatever the spinner currently shows.
                requestPoint?.y = it.lat
                requestPoint?.x = it.lon
                requestPoint?.height = it.height
                val point = MapUtils().project(it.lon, it.lat, currentProject.spatialReference)
                nameItem.text = it.name
                xCoordsEditText.text = ""
                yCoordsEditText.text = ""
                heightEditText.text = ""
                xCoordsEditText.text = StringFormatUtils.getString(point.x, 5)
                yCoordsEditText.text = StringFormatUtils.getString(point.y, 5)
                heightEditText.text = StringFormatUtils.getString(it.height, 5)
                addNewPointDialog.notifyDataSetChanged()
            }

            is Temp -> {
                // A Temp is looked up by id; if no stored point matches, nothing in the dialog
                // changes.
                val mp = currentProject.getPointById(it.id)
                if (mp != null) {
                    requestPoint?.y = mp.lat
                    requestPoint?.x = mp.lon
                    requestPoint?.height = mp.height
                    val point = MapUtils().project(mp.lon, mp.lat, currentProject.spatialReference)
                    nameItem.text = mp.name
                    xCoordsEditText.text = ""
                    yCoordsEditText.text = ""
                    heightEditText.text = ""
                    xCoordsEditText.text = StringFormatUtils.getString(point.x, 5)
                    yCoordsEditText.text = StringFormatUtils.getString(point.y, 5)
                    heightEditText.text = StringFormatUtils.getString(mp.height, 5)
                    addNewPointDialog.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Only Temp results are handled; any other value, including null, leaves the local fields
     * unchanged.
     */
    private fun updateLocalSelectedPointItem(it: Any?, requestPoint: GeoPoint?) {
        when (it) {
            is Temp -> {
                val mp = currentProject.getPointById(it.id)
                if (mp != null) {
                    // The local X/Y are the projected coordinates of the stored point, and local Z
                    // is its stored height.
                    val point = MapUtils().project(mp.lon, mp.lat, currentProject.spatialReference)
                    requestPoint?.y = mp.lat
                    requestPoint?.x = mp.lon
                    requestPoint?.height = mp.height
                    xEditText.text = ""
                    yEditText.text = ""
                    zEditText.text = ""
                    xEditText.text = StringFormatUtils.getString(point.x, 5)
                    yEditText.text = StringFormatUtils.getString(point.y, 5)
                    zEditText.text = StringFormatUtils.getString(mp.height, 5)
                    addNewPointDialog.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * A null modelPoint leaves the fields untouched, but requestPoint is still cleared and the
     * dialog is shown again. The source fields get the projected x/y and the point's own height.
     */
    fun setSelectedPointFromMap(modelPoint: ModelPoint?) {
        if (modelPoint != null) {
            val point = MapUtils().project(
                modelPoint.lon, modelPoint.lat, currentProject.spatialReference
            )
            nameItem.text = modelPoint.name
            xCoordsEditText.text = ""
            yCoordsEditText.text = ""
            heightEditText.text = ""
            xCoordsEditText.text = StringFormatUtils.getString(point.x, 5)
            yCoordsEditText.text = StringFormatUtils.getString(point.y, 5)
            heightEditText.text = StringFormatUtils.getString(modelPoint.height, 5)
            addNewPointDialog.notifyDataSetChanged()
        }
        // Clearing requestPoint makes needMapPoint return false until a later null or Boolean
        // source result stores a point again.
        requestPoint = null
        addNewPointDialog.show()

    }

    /**
     * True at start and after a null or Boolean source pick; false after setSelectedPointFromMap.
     */
    fun needMapPoint(): Boolean {
        return requestPoint != null
    }


    /**
     * Picker entry pairing a display name with a database id. toString returns only the name, so
     * list-based pickers show it; equality as a data class compares both name and id.
     */
    data class Temp(val name: String, val id: Long) {
        override fun toString(): String {
            return name
        }
    }
}
