/*
 * Base for coordinate-geometry dialogs. On construction it loads the project's point names as Temp
 * entries, reserves the next COGO point name and shows a CustomDialog, and it declares
 * initCogoItems for subclasses. Input points arrive through updateSelectedPointItem, which fills a
 * GeoPoint at once from a stored point or the current position, or else hides the dialog and parks
 * the target until setSelectedPointFromMap. A LaserManager is created in onStartDialog and
 * released in onStopDialog, and its callbacks write into whichever ItemEditText was registered or
 * focused last. Results reach OnCogoPointCreated as a new COGO ModelPoint, and then the dialog is
 * dismissed.
 */
package net.ralnetra.raysurvey.utils.cogo

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent

import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemEditText
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort

import ralnetra.laser.handler.LaserListener
import ralnetra.laser.handler.LaserManager

import timber.log.Timber

abstract class Cogo(
    val context: Context,
    private val created: OnCogoPointCreated,
    titleResId: Int,
    val storageManager: StorageManager
) : LaserListener, CustomDialog.DialogListener,
    DialogInterface.OnKeyListener {
    val dialog: CustomDialog

    private val laserProgress: CustomProgressDialog

    private var requestBtnItem: ItemButtons? = null
    private var requestPoint: GeoPoint? = null
    private var requestSelected: ((GeoPoint) -> Unit)? = null
    private var laserItem: ItemEditText? = null
    private var mLaserManager: LaserManager? = null
    private var mPointList: Array<Temp>
    private var pointClassName: String

    init {
        mPointList = arrayOf()
        dialog = CustomDialog(
            context, titleResId, R.style.ResponsiveDialogTheme,
            mode = CustomDialog.DialogMode.NORMAL
        )
        pointClassName = ""
        // Registering as DialogListener is what ties the laser lifecycle to onStartDialog and
        // onStopDialog.
        dialog.setDialogListener(this)
        dialog.setOnKeyListener(this)

        laserProgress = CustomProgressDialog(context)

        val points = storageManager.project.allPointNames()
        // Each map entry becomes a Temp, with the entry value as the name and the key as the id.
        mPointList = points.map { Temp(it.value, it.key) }.toTypedArray()
        // Falls back to an empty name when no measureManager is available.
        pointClassName = ApplicationManager.measureManager?.getNextPointName(PointClass.COGO) ?: ""

        // The dialog is shown from the superclass init, so it runs before any subclass property
        // initializers or init blocks.
        dialog.show()
    }

    abstract fun initCogoItems(dialog: CustomDialog, context: Context,
                               mPointList: Array<Temp>, nextPointName: String)

    /**
     * onCogoPointCreated receives null when no result could be computed; requestCogoMeasure is
     * called when a field measurement is wanted, and that pick stays pending until
     * setSelectedPointFromMap.
     */
    interface OnCogoPointCreated {
        fun onCogoPointCreated(point: ModelPoint?)
        fun requestCogoMeasure()
    }

    /**
     * toString returns only the name, so list adapters that call toString show names while id
     * stays available for lookups.
     */
    class Temp(val name: String, val id: Long) {
        override fun toString(): String {
            return name
        }
    }

    fun getMPointList(): Array<Temp> {
        return mPointList
    }

    fun setMPointList(mPointList: Array<Temp>) {
        this.mPointList = mPointList
    }

    fun getPointClassName(): String {
        return pointClassName
    }

    fun setPointClassName(pointClassName: String) {
        this.pointClassName = pointClassName
    }

    /**
     * True while a map or measurement pick is pending, that is, between updateSelectedPointItem
     * and setSelectedPointFromMap.
     */
    fun needMapPoint(): Boolean {
        return requestPoint != null
    }

    fun setSelectedPointFromMap(point: ModelPoint?) {
        if (point != null) {
            requestPoint?.lat = point.lat
            requestPoint?.lon = point.lon
            requestPoint?.let { requestSelected?.invoke(it) }
            requestBtnItem?.text1 = point.name
            dialog.notifyDataSetChanged()
        }
        // Cleared for both a filled and a cancelled (null) pick, so needMapPoint turns false and
        // the callback is never invoked for a cancelled pick.
        requestPoint = null
        dialog.show()
    }


    /**
     * Callers pass two or four points: with two only the pair is compared; with more, indices 2
     * and 3 are read, so exactly four are needed.
     */
    protected fun checkInput(vararg gp: GeoPoint): Boolean {
        // shows a warning and returns false if the same point is selected more than once
        if (gp[0] == gp[1]) {
            toastLong(
                context,
                R.string.duplicate_item_selected,
                Toasty.Type.WARNING
            )
            return false
        }

        if (gp.size == 2)
            return true

        // Checks the remaining five pairs of the four points; for example A, B, C, A fails on
        // gp[0] == gp[3] and returns false after the warning.
        if (gp[0] == gp[2] || gp[0] == gp[3] || gp[1] == gp[2] || gp[1] == gp[3] || gp[2] == gp[3]) {
            toastLong(
                context,
                R.string.duplicate_item_selected,
                Toasty.Type.WARNING
            )
            return false
        }

        return true
    }

    /**
     * The dialog is dismissed whether or not a result was computed.
     */
    protected fun setCalculatedCogoPoint(result: GeoPoint?, name: String) {
        if (result == null)
            created.onCogoPointCreated(null)
        else
            created.onCogoPointCreated(ModelPoint(PointClass.COGO).apply {
                this.name = name
                lat = result.lat
                lon = result.lon
            })
        dialog.dismiss()
    }

    protected fun cancel() {
        dialog.dismiss()
    }

    /**
     * The type of type picks the source: null asks for a map pick, a Boolean asks for a field
     * measurement, a ModelPoint is the current position, and a Temp is a stored project point. Any
     * other value is ignored. onSelected gets gp only once it is filled, not for a cancelled pick.
     */
    fun updateSelectedPointItem(item: ItemButtons, type: Any?, gp: GeoPoint, onSelected: (GeoPoint) -> Unit) {
        when (type) {
            null -> {
                requestBtnItem = item
                requestPoint = gp
                requestSelected = onSelected
                // hide rather than dismiss keeps the items, so setSelectedPointFromMap can show
                // the same dialog again.
                dialog.hide()
            }
            is Boolean -> {
                requestBtnItem = item
                requestPoint = gp
                requestSelected = onSelected
                created.requestCogoMeasure()
                dialog.hide()
            }
            is ModelPoint -> {
                gp.lat = type.lat
                gp.lon = type.lon
                onSelected(gp)
                item.text1 = dialog.context.getString(R.string.currnet_position)
                dialog.notifyDataSetChanged()
            }
            is Temp -> {
                val pointId = mutableListOf<Long>(type.id)
                // Looks up a single id and casts the first result to ModelPoint.
                val p = storageManager.project.getPointsByIds(pointId,
                    false)[0] as ModelPoint
                gp.lat = p.lat
                gp.lon = p.lon
                onSelected(gp)
                item.text1 = p.name
                dialog.notifyDataSetChanged()
            }
            else -> {
            }
        }
    }

    fun registerItemForLaser(item: ItemEditText) {
        if (mLaserManager == null) {
            toastShort(
                context,
                R.string.device_no_laser,
                Toasty.Type.WARNING
            )
            return
        }
        laserItem = item

        // The tag must hold a Boolean, which onLaserPowerChanged binds: false means the laser is
        // off and is started first; true means it is on, so a reading is requested and the field
        // is cleared until onDistanceMeasured fills it.
        val shouldMeasure = item.tag as Boolean
        if (!shouldMeasure) {
            mLaserManager?.reqStartLaser()
        } else {
            laserProgress.justShow()
            mLaserManager?.reqMeasure()
            item.text = ""
            dialog.notifyDataSetChanged()
        }
    }

    protected fun setFocusedLaserItem(item: ItemEditText) {
        laserItem = item
    }

    private fun initLaserModule() {
        if (mLaserManager == null) {
            // getService can return null; then mLaserManager stays null and registerItemForLaser
            // only warns that there is no laser.
            mLaserManager = LaserManager.getService(0.16, this)
            if (mLaserManager != null)
                Timber.d("laser initialized")
        }
    }

    private fun releaseLaserModule() {
        mLaserManager?.reqStopLaser()
        mLaserManager?.release()
        mLaserManager = null
    }

    override fun onLaserPowerChanged(changed: Boolean) {
        // The icon and the tag follow the power state, so the next trigger press measures instead
        // of starting the laser again.
        laserItem?.let { it ->
            if (changed) {
                it.setImageId(R.drawable.ray_meter)
            } else {
                it.setImageId(R.drawable.ray_laser)
            }

            laserItem?.bindTag(changed)

            dialog.notifyDataSetChanged()
        }
    }

    override fun onDevicePowerChanged(powered: Boolean) {
        // do nothing
    }

    override fun onDistanceMeasured(distance: Double) {
        if (laserProgress.isShowing)
            laserProgress.dismiss()
        laserItem?.let { item ->
            item.text = "" + distance.toString()
            mLaserManager?.reqStopLaser()
            dialog.notifyDataSetChanged()
        }
    }

    override fun onErrorReceived(s: String) {
        Timber.d("error")
        if (laserProgress.isShowing)
            laserProgress.dismiss()
        laserItem?.let { item ->
            item.text = "error"
            dialog.notifyDataSetChanged()
            // The laser is restarted after an error so the user can measure again without a
            // separate start press.
            mLaserManager?.reqStartLaser()
        }
    }

    override fun onStatusReceived(value1: Double, value2: Double) {
        // do nothing
    }

    override fun onStartDialog() {
        initLaserModule()
    }

    override fun onStopDialog() {
        releaseLaserModule()
    }

    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        val action = keyEvent.action
        // hardware trigger key starts or reads the laser for the focused item
        if (action == KeyEvent.ACTION_UP && keyEvent.keyCode == KeyEvent.KEYCODE_WAKEUP) {
            laserItem?.let { it1 -> registerItemForLaser(it1) }
        }
        // Returning false leaves every key, including the trigger, to the dialog's default
        // handling.
        return false
    }

}
