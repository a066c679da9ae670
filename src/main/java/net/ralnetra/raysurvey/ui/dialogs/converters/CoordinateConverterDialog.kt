/*
 * Builds and shows a dialog that converts coordinates in either direction between
 * longitude/latitude and UTM easting/northing. The constructor creates the CustomDialog, collects
 * the project's point names and hands them to initItems, which adds the items and shows the
 * dialog. The toggle switches direction by clearing values and rebuilding the item list, and only
 * the UTM-to-geodetic layout includes the zone spinner. When the point selector returns null,
 * requestPoint is set and the dialog hides, so needMapPoint reports true until
 * setSelectedPointFromMap fills the inputs, clears the flag and shows the dialog again.
 */
package net.ralnetra.raysurvey.ui.dialogs.converters

import android.content.Context
import android.text.InputType
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.hideKeyboard
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemToggle
import net.obnevik.ui.items.ItemToggle.ToggleButtons
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toDoubleOrZero
import net.ralnetra.raysurvey.utils.toastLong

class CoordinateConverterDialog(
    private val context: Context,
    internal val storage: StorageManager,
    private val isConnectedDevice: Boolean,
    private val measureManager: MeasureManager
) {

    /**
     * Created once in init. Every item is added to it, and its adapter is cleared and refilled
     * whenever the direction changes.
     */
    internal val converterDialog: CustomDialog
    /**
     * UTM zones whose zone number is positive, filled in initItems. The coordinateSystem spinner's
     * selected index is used directly as an index into this array.
     */
    private var zones = arrayOf<UTMZone>()
    /**
     * These items are nullable because they are assigned inside initItems, which runs from init
     * after converterDialog exists.
     */
    private var selectedPoint: ItemButtons? = null
    private var transformType: ItemToggle? = null
    private var calculate: ItemButtons? = null
    private var input1 : ItemTrimmedEditText? = null
    private var input2 : ItemTrimmedEditText? = null
    private var coordinateSystem : ItemSpinner? = null
    /**
     * Only its nullness is checked: non-null means a point was requested from the map.
     * GeoPoint(0.0, 0.0) serves as a marker and is never read.
     */
    private var requestPoint : GeoPoint ?= null

    /**
     * The result items are created eagerly, so clearResults and both layouts can use them before
     * any calculation. zoneResult only appears in the geodetic-to-UTM layout.
     */
    private var result1 = ItemTextView("")
    private var result2 = ItemTextView("")
    private var zoneResult = ItemTextView("")

    init {
        converterDialog = CustomDialog(
            context,
            themeResId = R.style.ResponsiveDialogTheme,
            titleText = context.getString(R.string.coordinate_converter),
            dialogMode = CustomDialog.DialogMode.NORMAL,
            onHelpRequest = { context.startHelpActivity("help-Coordinate_Convertor") }
        )

        // project points offered by the point selector
        val mPointList = storage.project.allPointNames()
        // Map values become display names and keys become ids. An empty map yields an empty array
        // for the selector.
        if(mPointList.isNotEmpty()){
            val pointList = mPointList.map {
                Temp(it.value, it.key)
            }
            initItems(pointList.toTypedArray())
        } else{
            initItems(arrayOf())
        }
    }

    /**
     * Pairs a point name with its id. toString returns the name so the selector can display it,
     * while the id is used for lookup after selection.
     */
    internal data class Temp(
        val name: String,
        val id: Long
    ) {
        override fun toString() = name
    }

    private fun initItems(mPointList: Array<Temp>) {
        // position of the project's spatial reference among the UTM zones
        val zoneList = UTMZone.values().filter { it.zone > 0 }
        // pos is the index of the project's spatial reference within the filtered zones, or -1 if
        // it is not one of them. It is filtered the same way as zones, so it can serve as the
        // spinner's initial selection.
        val pos = zoneList.indexOfFirst { it.wkid == storage.project.spatialReference }

        // ONE means geodetic to UTM (inputs are longitude/latitude) and TWO means UTM to geodetic
        // (inputs are easting/northing).
        transformType = ItemToggle(
            context.getString(R.string.transform_type),
            context.getString(R.string.geodetic_to_utm),
            context.getString(R.string.utm_to_geodetic),
            selectedItem = ToggleButtons.ONE,
            onSelectedItem = {
                clearResults()
                if (it == ToggleButtons.TWO) {
                    // Input titles are swapped to match the new direction. Inputs and results were
                    // cleared just before, so no value is carried over between directions.
                    input1?.setTitle(context.getString(R.string.easting))
                    input2?.setTitle(context.getString(R.string.northing))
                    setGeodeticResults()
                } else {
                    input1?.setTitle(context.getString(R.string.longitude))
                    input2?.setTitle(context.getString(R.string.latitude))
                    setUtmResults()
                }
                converterDialog.notifyDataSetChanged()
            }
        )


        converterDialog.addItem(transformType)

        selectedPoint = ItemButtons(
            title = context.getString(R.string.select_point),
            listener = View.OnClickListener {
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                    context = context,
                    dataList = mPointList,
                    isConnectedToDevice = isConnectedDevice,
                    measureManager = measureManager,
                    onSelected = {
                        CoroutineScope(Dispatchers.Main).launch {
                            delay(1000)
                            // A null selection means the user chose to pick on the map. A Temp
                            // means a stored project point was chosen.
                            when (it) {
                                null -> {
                                    // Marks a map pick as pending and hides the dialog.
                                    // setSelectedPointFromMap later clears the flag and shows it
                                    // again.
                                    if (requestPoint == null) requestPoint = GeoPoint(0.0, 0.0)
                                    clearResults()
                                    converterDialog.hide()
                                }
                                is Temp -> {

                                    clearResults()
                                    // An id that no longer resolves leaves the inputs empty,
                                    // because clearResults has already run.
                                    val mPoint = storage.project.getPointById(it.id)
                                    if (mPoint != null) {
                                        // In geodetic-to-UTM mode the stored lon/lat fill the
                                        // inputs directly with 8 decimals.
                                        if (transformType?.selectedItem == ToggleButtons.ONE) {
                                            input1?.setText(
                                                StringFormatUtils.getString(
                                                    mPoint.lon,
                                                    8
                                                )
                                            )
                                            input2?.setText(
                                                StringFormatUtils.getString(
                                                    mPoint.lat, 8
                                                )
                                            )
                                        } else {
                                            // In UTM-to-geodetic mode the point is projected into
                                            // the zone chosen in the spinner, using index 0 if the
                                            // spinner is null, and shown with 3 decimals.
                                            val point = MapUtils().project(
                                                mPoint.lon,
                                                mPoint.lat,
                                                zones[coordinateSystem?.selectedIndex ?: 0].wkid
                                            )
                                            input1?.setText(
                                                StringFormatUtils.getString(
                                                    point.x,
                                                    3
                                                )
                                            )
                                            input2?.setText(
                                                StringFormatUtils.getString(
                                                    point.y,
                                                    3
                                                )
                                            )
                                        }
                                        converterDialog.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                )
            }
        )
        converterDialog.addItem(selectedPoint)

        // first input
        input1 = ItemTrimmedEditText(
            context.getString(R.string.longitude),
            counterMaxLength = 12
        ).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)

        converterDialog.addItem(input1)

        //Second input
        input2 = ItemTrimmedEditText(
            context.getString(R.string.latitude),
            counterMaxLength = 12
        ).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)

        converterDialog.addItem(input2)

        // Filtered exactly like zoneList above, so spinner positions, pos and zones indices all
        // refer to the same zone.
        zones = UTMZone.values()
            .filter { it.zone > 0 }.toTypedArray()

        // Starts at pos. The spinner is only placed in the list by setGeodeticResults, not in the
        // initial layout.
        coordinateSystem = ItemSpinner(
            context.getString(R.string.spatial_reference),
            zones.map { it.title }.toTypedArray(),
            pos
        )

        calculate = ItemButtons(title = context.getString(R.string.calculate),
            listener = View.OnClickListener {

                val mapUtilities = MapUtils()

                // Both inputs must be non-empty. Otherwise an error toast is shown and nothing is
                // computed.
                if (!input1?.text.isNullOrEmpty() &&
                    !input2?.text.isNullOrEmpty()
                ) {
                    if (transformType?.selectedItem == ItemToggle.ToggleButtons.ONE) {
                        var lon = input1?.text?.toDoubleOrZero() ?: 0.0
                        val lat = input2?.text?.toDoubleOrZero() ?: 0.0
                        // Rejects values outside ±180 longitude or ±90 latitude. For example, lon
                        // 181 shows the invalid-coordinates toast and returns without touching the
                        // results.
                        if (lon > 180.0 || lon < -180.0 || lat > 90.0 || lat < -90.0) {
                            context.toastLong(R.string.invalid_coordinates, Toasty.Type.ERROR)
                            return@OnClickListener
                        }
                        // Longitude 180 and -180 are the same meridian. Mapping 180 to -180 means
                        // the zone lookup receives -180 in its place.
                        if(lon == 180.0) lon = -180.0
                        // In this direction the zone is derived from the point itself, not from
                        // the spinner, and its title is shown in zoneResult.
                        val wkId = UTMZone.findWKIdByUTM(lat, lon)
                        val point = mapUtilities.project(
                            lon,
                            lat,
                            wkId
                        )
                        zoneResult.apply {
                            setTitle(context.getString(R.string.coordinate))
                            setCaption(UTMZone.findZoneTitleByUtmWKId(wkId))
                        }
                        result1.apply {
                            setTitle(context.getString(R.string.easting))
                            setCaption(
                                StringFormatUtils.getString(
                                    point.x,
                                    3
                                )
                            )
                        }
                        result2.apply {
                            setTitle(context.getString(R.string.northing))
                            setCaption(
                                StringFormatUtils.getString(
                                    point.y,
                                    3
                                )
                            )
                        }
                        converterDialog.notifyDataSetChanged()
                    } else {
                        // The reverse direction has no range check. Easting and northing are
                        // projected from the spinner's zone to WGS84, and the results are shown
                        // with 8 decimals.
                        val easting = input1?.text?.toDoubleOrZero() ?: 0.0
                        val northing = input2?.text?.toDoubleOrZero() ?: 0.0
                        val point = mapUtilities.project(
                            easting, northing,
                            zones[coordinateSystem?.selectedIndex ?: 0].wkid,
                            UTMZone.WGS84.wkid
                        )
                        result1.apply {
                            setTitle(context.getString(R.string.longitude))
                            setCaption(
                                StringFormatUtils.getString(
                                    point.x,
                                    8
                                )
                            )
                        }
                        result2.apply {
                            setTitle(context.getString(R.string.latitude))
                            setCaption(
                                StringFormatUtils.getString(
                                    point.y,
                                    8
                                )
                            )
                        }
                        converterDialog.notifyDataSetChanged()
                    }
                    // The keyboard is hidden after either conversion, but not when the
                    // empty-fields toast is shown.
                    hideKeyboard(context, converterDialog.binding.root)
                } else {
                    context.toastLong(R.string.please_fill_all_fields, Toasty.Type.ERROR)
                }
            })


        converterDialog.addItem(calculate)

        // Items are added in the same order that setUtmResults rebuilds, so the initial screen
        // matches the geodetic-to-UTM layout.
        converterDialog.addItem(ItemDivider())
        converterDialog.addItem(zoneResult)
        converterDialog.addItem(result1)
        converterDialog.addItem(result2)

        // The dialog is shown as soon as it is constructed. show() and setSelectedPointFromMap
        // redisplay it after it has been hidden.
        converterDialog.show()
    }

    /**
     * Fills the inputs from a point picked on the map. In UTM-to-geodetic mode it projects with
     * the project's spatial reference rather than the spinner's zone. A null point leaves the
     * inputs unchanged but still clears requestPoint and shows the dialog.
     */
    fun setSelectedPointFromMap(point: ModelPoint?) {
        if (point != null) {
            if (transformType?.selectedItem == ToggleButtons.ONE) {
                input1?.setText(
                    StringFormatUtils.getString(
                        point.lon,
                        8
                    )
                )
                input2?.setText(
                    StringFormatUtils.getString(
                        point.lat, 8
                    )
                )
            } else {
                val mPoint = MapUtils().project(
                    point.lon,
                    point.lat,
                    storage.project.spatialReference
                )
                input1?.setText(
                    StringFormatUtils.getString(
                        mPoint.x,
                        3
                    )
                )
                input2?.setText(
                    StringFormatUtils.getString(
                        mPoint.y,
                        3
                    )
                )
            }
            converterDialog.notifyDataSetChanged()
        }
        requestPoint = null
        converterDialog.show()
    }

    /**
     * Rebuilds the geodetic-to-UTM layout: no zone spinner, and zoneResult is shown above the two
     * results. The toggle is set to ONE so it matches this layout.
     */
    private fun setUtmResults() {
        converterDialog.adapter.clear()
        converterDialog.addItem(transformType)
        transformType?.setSelectedItem(ToggleButtons.ONE)
        converterDialog.addItem(selectedPoint)
        converterDialog.addItem(input1)
        converterDialog.addItem(input2)
        converterDialog.addItem(calculate)
        converterDialog.addItem(ItemDivider())
        converterDialog.addItem(zoneResult)
        converterDialog.addItem(result1)
        converterDialog.addItem(result2)
    }

    /**
     * Rebuilds the UTM-to-geodetic layout, adding the zone spinner before calculate and leaving
     * out zoneResult. The toggle is set to TWO.
     */
    private fun setGeodeticResults() {
        converterDialog.adapter.clear()
        converterDialog.addItem(transformType)
        transformType?.setSelectedItem(ToggleButtons.TWO)
        converterDialog.addItem(selectedPoint)
        converterDialog.addItem(input1)
        converterDialog.addItem(input2)
        converterDialog.addItem(coordinateSystem)
        converterDialog.addItem(calculate)
        converterDialog.addItem(ItemDivider())
        converterDialog.addItem(result1)
        converterDialog.addItem(result2)
    }


    /**
     * Clears the typed inputs as well as all three results. It runs on direction changes and point
     * selections, so those discard any values the user entered.
     */
    internal fun clearResults() {
        input1?.setText("")
        input2?.setText("")
        zoneResult.apply {
            setTitle("")
            setCaption("")
        }
        result1.apply {
            setTitle("")
            setCaption("")
        }
        result2.apply {
            setTitle("")
            setCaption("")
        }
    }

    /**
     * True from the moment the selector returns null until setSelectedPointFromMap runs.
     */
    fun needMapPoint() : Boolean{
        return requestPoint != null
    }

    fun show(){
        converterDialog.show()
    }



}
