/*
 * Provides the shared base for coordinate-geometry dialogs. On construction it loads every stored
 * point name into mPointList, reserves the next COGO point name and shows a CustomDialog;
 * subclasses supply initCogoItems for their own inputs. Input points come from a stored point, the
 * current position, a map pick or a new measure. For the last two, the dialog is hidden and a
 * GeoPoint is held until setSelectedPointFromMap fills it and shows the dialog again. A laser
 * range finder lives from the dialog's start to its stop, and its callbacks write distances into
 * the edit item last registered; results leave through OnCogoPointCreated.
 */
package net.ralnetra.raysurvey.cogo

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.calibration.LocalizationUtil
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.toDoubleOrZero
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import ralnetra.laser.handler.LaserListener
import ralnetra.laser.handler.LaserManager
import timber.log.Timber

abstract class Cogo(val context: Context, private val created: OnCogoPointCreated, titleResId: Int,
                    val storageManager: StorageManager, val measureManager: MeasureManager,
                    var isConnectedDevice: Boolean) : LaserListener,
        CustomDialog.DialogListener, DialogInterface.OnKeyListener {

    /**
     * One Temp per entry of allPointNames, with the map value as the name and the key as the id;
     * Temp.toString returns the name, so the array can be listed as is.
     */
    var mPointList: Array<Temp>

    val dialog: CustomDialog = CustomDialog(context, titleResId, R.style.ResponsiveDialogTheme)
    var pointClassName = ""

    private var mLaserManager: LaserManager? = null
    private var laserItem: ItemTrimmedEditText? = null

    /**
     * Non-null only while a map pick or measure is pending, which is what needMapPoint reports.
     */
    private var requestPoint: GeoPoint? = null
    private var requestBtnItem: ItemButtons? = null
    /**
     * Stored together with requestPoint and run only once that point has been filled.
     */
    private var requestSelected: ((GeoPoint) -> Unit)? = null

    fun needMapPoint(): Boolean {
        return requestPoint != null
    }

    /**
     * A null point skips filling and the callback. Either way, the pending request is cleared and
     * the hidden dialog is shown again.
     */
    fun setSelectedPointFromMap(point: ModelPoint?) {
        if (point != null) {
            if (requestPoint != null) {
                requestPoint!!.y = point.lat
                requestPoint!!.x = point.lon
                requestPoint!!.height = point.height
                requestSelected?.invoke(requestPoint!!)
            }

            // The button label changes even when no request was pending.
            requestBtnItem?.setText1(point.name)
            dialog.notifyDataSetChanged()
        }
        requestPoint = null
        dialog.show()
    }

    /**
     * Returns true when all entries are distinct and false, with an error toast, when any repeat;
     * for example [A, B, A] has size 3 but 2 distinct values, so it returns false. Equality is
     * GeoPoint's own.
     */
    protected fun hasDuplicate(gp: Array<GeoPoint>): Boolean {
        val duplicate = gp.size != gp.distinct().size
        if (duplicate)
            context.toastLong(R.string.duplicate_item_selected, Toasty.Type.ERROR)
        return !duplicate
    }

    /**
     * A null result reports null and shows statusResId as an error, formatted with arg when given,
     * leaving the dialog open for new input. Otherwise it builds a COGO point with lat from y and
     * lon from x, passes it on and dismisses the dialog.
     */
    protected fun setCalculatedCogoPoint(result: GeoPoint?, name: String, statusResId: Int, arg: Double? = null) {
        if (result == null) {
            created.onCogoPointCreated(null)
            if (arg != null) {
                val status = context.getString(statusResId, arg)
                context.toastShort(status, Toasty.Type.ERROR)
            } else {
                context.toastShort(statusResId, Toasty.Type.ERROR)
            }
        } else {
            val point = ModelPoint(PointClass.COGO)
            point.name = name
            point.lat = result.y
            point.lon = result.x
            created.onCogoPointCreated(point)
            dialog.dismiss()
        }
    }

    protected fun cancel() {
        dialog.dismiss()
    }

    /**
     * Shown while a laser measure is outstanding and dismissed by either the distance or the error
     * callback.
     */
    private val laserProgress: CustomProgressDialog


    /**
     * Listeners are set before show, so the dialog's callbacks reach this object from its first
     * display.
     */
    init {
        dialog.setDialogListener(this)
        dialog.setOnKeyListener(this)
        laserProgress = CustomProgressDialog(context)
        val map = storageManager.project.allPointNames()
        mPointList = map.map { Temp(it.value, it.key) }.toTypedArray()

        // Taken once at construction as the next free COGO name.
        pointClassName = measureManager.getNextPointName(PointClass.COGO)

        dialog.show()
    }

    abstract fun initCogoItems(dialog: CustomDialog, context: Context, mPointList: Array<Temp>, nextPointName: String)

    protected fun setFocusedLaserItem(item: ItemTrimmedEditText) {
        laserItem = item
    }

    /**
     * The type picks the source. Null means pick on the map, Boolean means measure a new point,
     * ModelPoint means the current position, and Temp means a stored point. The gp object is
     * filled in place and handed to onSelected once filled. For map picks and measures, gp is held
     * in requestPoint and filled later by setSelectedPointFromMap while the dialog stays hidden; a
     * cancelled pick never reaches onSelected.
     */
    fun updateSelectedPointItem(item: ItemButtons, type: Any?, gp: GeoPoint, onSelected: (GeoPoint) -> Unit) {
        if (type == null) {
            requestBtnItem = item
            requestPoint = gp
            requestSelected = onSelected
            dialog.hide()
        } else if (type is Boolean) {
            requestBtnItem = item
            requestPoint = gp
            requestSelected = onSelected
            created.requestCogoMeasure()
            dialog.hide()
        } else if (type is ModelPoint) {
            gp.y = type.lat
            gp.x = type.lon
            gp.height = type.height
            onSelected(gp)
            val text = dialog.context.getString(R.string.currnet_position)
            item.setText1(text)
            dialog.notifyDataSetChanged()
        } else if (type is Temp) {
            // Fetches the stored point by its id and takes the first entry of the result.
            val point = storageManager.project.getPointsByIds(arrayListOf(type.id), false)[0]
            gp.y = point.lat
            gp.x = point.lon
            gp.height = point.height
            onSelected(gp)
            item.setText1(point.name)
            dialog.notifyDataSetChanged()
        }
    }

    /**
     * The item's tag holds the laser power state written by onLaserPowerChanged. False means the
     * laser is off, so this press starts it; true requests a measure, shows progress and clears
     * the text until onDistanceMeasured fills it. Without a laser manager, only a warning is
     * shown.
     */
    fun registerItemForLaser(item: ItemTrimmedEditText) {
        if (mLaserManager == null) {
            context.toastShort(R.string.device_no_laser, Toasty.Type.WARNING)
            return
        }
        laserItem = item
        if (!(item.tag as Boolean)) {
            mLaserManager?.reqStartLaser()
        } else {
            laserProgress.justShow()
            mLaserManager?.reqMeasure()

            item.text = ""
            dialog.notifyDataSetChanged()
        }
    }

    /**
     * Creates the service only when none exists; if getService yields null, registerItemForLaser
     * later warns instead.
     */
    private fun initLaserModule() {
        if (mLaserManager == null) {
            mLaserManager = LaserManager.getService(0.16, this)
            if (mLaserManager != null)
                Timber.d("laser initialized")
        }
    }

    /**
     * The laser is stopped before release, and the field is cleared so the next dialog start
     * creates a fresh service.
     */
    private fun releaseLaserModule() {
        mLaserManager?.let {
            it.reqStopLaser()
            it.release()
            mLaserManager = null
        }
    }

    override fun onDevicePowerChanged(b: Boolean) {

    }

    /**
     * Swaps the item icon and stores the power state in its tag, which registerItemForLaser reads
     * to choose between starting the laser and measuring.
     */
    override fun onLaserPowerChanged(b: Boolean) {
        if (laserItem == null)
            return
        if (b)
            laserItem?.setImageId(R.drawable.ray_meter)
        else
            laserItem?.setImageId(R.drawable.ray_laser)
        laserItem?.bindTag(b)
        dialog.notifyDataSetChanged()
    }

    override fun onStatusReceived(v: Double, v1: Double) {

    }

    /**
     * Writes the distance as text into the registered item, then stops the laser.
     */
    override fun onDistanceMeasured(v: Double) {
        if (laserProgress.isShowing)
            laserProgress.dismiss()
        if (laserItem == null)
            return
        laserItem?.text = "" + v
        mLaserManager?.reqStopLaser()
        dialog.notifyDataSetChanged()
    }

    /**
     * Shows the text "error" in the item and restarts the laser so another measure can be tried.
     */
    override fun onErrorReceived(s: String) {
        Timber.d("error")
        if (laserProgress.isShowing)
            laserProgress.dismiss()
        if (laserItem == null)
            return
        laserItem?.text = "error"
        dialog.notifyDataSetChanged()
        mLaserManager?.reqStartLaser()
    }

    /**
     * Ties the laser's lifetime to the dialog: it is acquired here and released in onStopDialog.
     */
    override fun onStartDialog() {
        initLaserModule()
    }

    override fun onStopDialog() {
        releaseLaserModule()
    }

    class Temp(val name: String, val id: Long) {
        override fun toString(): String {
            return name
        }
    }

    /**
     * Returns false so the key still reaches the dialog's default handling.
     */
    override fun onKey(dialogInterface: DialogInterface, i: Int, keyEvent: KeyEvent): Boolean {
        // hardware key 224 triggers the laser on the focused item
        if (keyEvent.action == KeyEvent.ACTION_UP && keyEvent.keyCode == 224) {
            laserItem?.let {
                registerItemForLaser(it)
            }
        }
        return false
    }

    /**
     * Without a project model, the result is 0. With localization enabled and a result present,
     * both points are projected to the project's spatial reference, turned into local
     * easting/northing and measured as a plane 2D length. Otherwise it uses gridLength of the two
     * points in that reference; in both cases copies are used, so gp1 and gp2 stay unchanged.
     */
    fun calculateLocalLength(gp1: GeoPoint, gp2: GeoPoint): Double{
        val project = storageManager.project.projectModel ?: return 0.0
        val referencesurface = storageManager.project.spatialReference
        var localization = project.localizationResult
        return if (project.localizationEnable && localization != null) {
            val list = ArrayList<Pair<Double, Double>>()
            val points = ArrayList<GeoPoint>()
            points.add(GeoPoint(gp1.x, gp1.y, gp1.height))
            points.add(GeoPoint(gp2.x, gp2.y, gp2.height))
            points.forEach { it ->
                val point2D = MapUtils().project(it.x, it.y, referencesurface)
                val pair = if (localization != null) {
                    LocalizationUtil.getLocalEastingAndNorthing(point2D.x, point2D.y, localization!!)
                } else {
                    Pair(0.0, 0.0)
                }
                list.add(pair)
            }
            ColumnsUtil.calculate2DLength(list)
        } else {
            val points = ArrayList<GeoPoint>()
            points.add(GeoPoint(gp1.x, gp1.y, gp1.height))
            points.add(GeoPoint(gp2.x, gp2.y, gp2.height))
            MapUtils().gridLength(points, referencesurface)
        }
    }

    /**
     * Builds height-free copies of both points and measures them with MapUtils.length in the
     * project's spatial reference.
     */
    fun calculateUtmLength(gp1: GeoPoint, gp2: GeoPoint): Double{
        val points = ArrayList<GeoPoint>()
        points.add(GeoPoint(gp1.x, gp1.y))
        points.add(GeoPoint(gp2.x, gp2.y))
        return MapUtils().length(points, storageManager.project.spatialReference)
    }

    /**
     * Expects text with degree, minute and second marks; for example, 12°30′36″ splits into 12, 30
     * and 36. Any part that does not parse counts as zero, and null input converts an all-zero
     * angle. The result is the string of CogoUtils.dmsToDecimalDegrees.
     */
    fun convertInputDms(inputAngle: String?): String{
        var angle = CogoUtils.DMSAngle(0.0, 0.0, 0.0)

        if (inputAngle != null) {
            val degrees = inputAngle.substring(0, inputAngle.indexOf("°"))
            val minutes = inputAngle.substring(inputAngle.indexOf("°") + 1, inputAngle.indexOf("′"))
            val seconds = inputAngle.substring(inputAngle.indexOf("′") + 1, inputAngle.indexOf("″"))

            angle = CogoUtils.DMSAngle(degrees.toDoubleOrZero(), minutes.toDoubleOrZero(), seconds.toDoubleOrZero())
        }
        return CogoUtils().dmsToDecimalDegrees(angle).toString()
    }

    /**
     * Scales a local radius by the UTM-to-local length ratio; for example, radius 100, local 200
     * and UTM 199.9 give 99.95. A zero localLength yields Infinity, or NaN if utmLength is also
     * zero.
     */
    fun calculateUtmFromLocal(localRadiusInput: Double, localLength: Double, utmLength: Double): Double{
        val x =  (utmLength / localLength)
        return localRadiusInput * x
    }

    /**
     * After requestCogoMeasure, the pending point is filled only through setSelectedPointFromMap.
     */
    interface OnCogoPointCreated {
        fun onCogoPointCreated(point: ModelPoint?)
        fun requestCogoMeasure()
    }
}
