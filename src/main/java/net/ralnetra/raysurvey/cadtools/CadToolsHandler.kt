/*
 * Drives a map drawing tool: it collects the map points the user taps, checks that the selection
 * fits the chosen shape, and opens a dialog that turns the points into a stored line, area, arc,
 * circle or rectangle. `show` activates a tool type and makes the panel visible. `addPoint` then
 * grows `pointList` within that tool's limit. Each change refreshes the prompt text and the OK
 * icon. A tap on the tools card validates the points and opens the dialog for that shape, while
 * the back button undoes the last point. `clear` resets the selection but keeps the tool active,
 * and `close` resets everything and hides the panel. `isOpenTempDialog` is shared state that
 * blocks point picking and a second dialog while one is open.
 */
package net.ralnetra.raysurvey.cadtools

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.atan
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cadtools.ui.ArcDialog
import net.ralnetra.raysurvey.databinding.CadToolsButtonsBinding
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.spatialite.RectangleUtil
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.views.Utils
import net.obnevik.ui.ConfigDialog
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView

/**
 * Owns the tool panel bound to `view` and listens for taps on its tools card and back button. All
 * selection state lives in the fields below and is reset by `clear` or `closeAll`.
 */
class CadToolsHandler(
    private val view: View,
    val storageManager: StorageManager,
    val measureManager: MeasureManager,
    val context: Context
) :
    View.OnClickListener {
    /**
     * The shape being drawn. It decides how many points `addPoint` accepts, which prompt
     * `setStateText` shows, and which dialog the tools card opens.
     */
    enum class ToolsType {
        UNKNOWN,
        ADD_POINT,
        POINT,
        LINE,
        POLYLINE,
        AREA,
        ARC_3POINT, ARC, CIRCLE, CIRCLE_3POINT, RECTANGLE
    }

    /**
     * Callbacks to the host screen. They are called only when a listener was set through
     * `setActionsListener`.
     */
    interface FabActions {
        fun onExit()
        /**
         * Asked before new points are appended to an existing multipoint in ADD_POINT mode. The
         * save and `close` run only when this returns true.
         */
        fun onSave(points: ArrayList<ModelPoint>, modelMultipoint: ModelMultipoint): Boolean
        /**
         * Receives the whole current selection after a point is added or removed for LINE,
         * POLYLINE, AREA and ADD_POINT, and after preloading in `show`.
         */
        fun updateLines(points: ArrayList<ModelPoint>)
    }

    /**
     * Points picked so far, in tap order. Every dialog reads its corners, centre or vertices from
     * the front of this list.
     */
    val pointList = ArrayList<ModelPoint>()
    /**
     * Non-null while the discard dialog is showing, so a second long press or back press does not
     * stack another one.
     */
    private var closeDialog: CustomDialog? = null
    private var toolsType = ToolsType.UNKNOWN
    private var actionsListener: FabActions? = null
    private var finishTask: (() -> Unit)? = null
    /**
     * Points that already belonged to the multipoint being extended in ADD_POINT mode. The back
     * button cannot remove them, and `savePointList` leaves them out when storing.
     */
    private var previousPoints = ArrayList<ModelPoint>()
    /**
     * True from the moment a shape dialog opens until `clear` or `closeAll` runs. While set,
     * `addPoint` ignores taps and the dialog openers return early.
     */
    var isOpenTempDialog = false
    /**
     * Id of the multipoint being extended in ADD_POINT mode, or -1 when there is none.
     */
    private var multiPointId = -1L

    private val binding = CadToolsButtonsBinding.bind(view)

    /**
     * Calling `close()` first starts the handler hidden, with an empty selection and the map's own
     * tools visible. The listeners are attached after that.
     */
    init {
        close()
        binding.fabBack.setOnClickListener(this)
        binding.cvTools.setOnClickListener(this)
        // A long press on the tools card asks whether to discard the drawing. Returning true
        // consumes the event, so no click follows it.
        binding.cvTools.setOnLongClickListener {
            showCloseDialog()
            return@setOnLongClickListener true
        }
    }

    /**
     * The tool counts as active exactly while its panel view is visible. `show` makes it visible
     * and `closeAll` hides it.
     */
    fun isActive(): Boolean {
        return view.visibility == View.VISIBLE
    }

    private fun showCloseDialog() {
        // Returns if the discard dialog is already showing, so only one copy exists at a time.
        if (closeDialog != null) return
        val dialog = CustomDialog(context, R.string.discard, mode = CustomDialog.DialogMode.ALERT)
        dialog.addItem(ItemTextView(title = context.getString(R.string.are_sure_cancel)))
        dialog.addItem(
            ItemButtons(
                title = context.getString(R.string.yes),
                title2 = context.getString(R.string.no),
            ) {
                // Only the first button ("yes") exits. It tells the host first and then resets
                // through `close()`. Both buttons dismiss the dialog.
                if (it.id == R.id.item_btn1) {
                    actionsListener?.onExit()
                    close()
                }
                dialog.dismiss()
                closeDialog = null
            }
        )
        // Clears the reference also when the dialog is dismissed some other way, such as a back
        // press or an outside tap, so `showCloseDialog` can open it again later.
        dialog.setOnDismissListener { closeDialog = null }
        dialog.show()
        closeDialog = dialog
    }

    /**
     * Adds a tapped map point to the selection, highlights it on the map, and refreshes the
     * prompt. The limit depends on the tool: LINE takes 2 points, ARC and CIRCLE take 1, and
     * ARC_3POINT, CIRCLE_3POINT and RECTANGLE take 3. Any other type takes any number of points.
     * Extra taps past the limit are ignored, although the prompt is still refreshed.
     */
    fun addPoint(point: ModelPoint) {
        // Point picking is frozen while a shape dialog is open, so the dialog's points cannot
        // change under it.
        if (isOpenTempDialog) return
        // Rejects a point that is already selected. The one exception is POLYLINE tapping its
        // first point again, which lets the line close back on its start, for example A, B, C, A.
        if (pointList.contains(point) && !(toolsType == ToolsType.POLYLINE && pointList.firstOrNull() == point)) return
        // Line-like tools report the new list to the host so it can draw the temporary line. The
        // single-point and three-point shapes show a confirmation toast instead.
        when (toolsType) {
            ToolsType.LINE   -> if (pointList.size < 2) {
                pointList.add(point)
                MapManager.getInstance()?.setSelectedFeature(point.id, true)
                actionsListener?.updateLines(pointList)
            }
            ToolsType.ARC  -> if (pointList.size < 1) {
                pointList.add(point)
                MapManager.getInstance()?.setSelectedFeature(point.id, true)
                showSelectedPointToast(point)
            }
            ToolsType.ARC_3POINT  -> if (pointList.size < 3) {
                pointList.add(point)
                MapManager.getInstance()?.setSelectedFeature(point.id, true)
                showSelectedPointToast(point)
            }
            ToolsType.CIRCLE   -> if (pointList.size < 1) {
                pointList.add(point)
                MapManager.getInstance()?.setSelectedFeature(point.id, true)
                showSelectedPointToast(point)
            }
            ToolsType.CIRCLE_3POINT   -> if (pointList.size < 3) {
                pointList.add(point)
                MapManager.getInstance()?.setSelectedFeature(point.id, true)
                showSelectedPointToast(point)
            }
            ToolsType.RECTANGLE   -> if (pointList.size < 3) {
                pointList.add(point)
                MapManager.getInstance()?.setSelectedFeature(point.id, true)
                showSelectedPointToast(point)
            }
            else         -> {
                pointList.add(point)
                MapManager.getInstance()?.setSelectedFeature(point.id, true)
                actionsListener?.updateLines(pointList)
            }
        }
        // Runs even when the point was not added, so the prompt always matches the current list
        // size.
        setStateText()
    }

    private fun showSelectedPointToast(point: ModelPoint) {
        showToast(
            context,
            context.getString(R.string.point_selected, point.name),
            Toasty.Type.SUCCESS
        )
    }

    /**
     * Chooses the prompt for the next step from the tool type and the number of points. For
     * example, CIRCLE_3POINT with 2 points asks for the third point, and with 3 points it shows
     * the finish text.
     */
    private fun setStateText() {
        val res = when (toolsType) {
            ToolsType.LINE -> {
                when (pointList.size) {
                    0 -> R.string.first_point
                    1 -> R.string.second_point
                    else -> R.string.finish
                }
            }
            ToolsType.ARC -> {
                if (pointList.size != 0) R.string.finish
                else R.string.center_point
            }
            ToolsType.ARC_3POINT -> {
                when (pointList.size) {
                    0 -> R.string.first_point
                    1 -> R.string.second_point
                    2 -> R.string.third_point
                    else -> R.string.finish
                }
            }
            ToolsType.CIRCLE -> {
                if (pointList.size != 0) R.string.finish
                else R.string.center_point
            }
            ToolsType.CIRCLE_3POINT -> {
                when (pointList.size) {
                    0 -> R.string.first_point
                    1 -> R.string.second_point
                    2 -> R.string.third_point
                    else -> R.string.finish
                }
            }
            ToolsType.RECTANGLE -> {
                when (pointList.size) {
                    0 -> R.string.first_point
                    1 -> R.string.second_point
                    2 -> R.string.third_point
                    else -> R.string.finish
                }
            }

            ToolsType.ADD_POINT -> if (pointList.size == 0) R.string.first_point else R.string.next_point
            ToolsType.POLYLINE -> if (pointList.size == 0) R.string.first_point else R.string.next_point
            ToolsType.AREA -> {
                when (pointList.size) {
                    0 -> R.string.first_point
                    1 -> R.string.second_point
                    else -> R.string.next_point
                }
            }
            else              -> R.string.next_point
        }
        // Open-ended tools show a running point count and the OK icon once they have enough
        // points: POLYLINE and ADD_POINT from 2 points, and AREA from 3. Below that they fall back
        // to the chosen prompt.
        if (toolsType == ToolsType.POLYLINE && pointList.size > 1) {
            binding.tvCadText.text =
                context.getString(R.string.cad_points_count, pointList.size)
            binding.ivOk.visibility = View.VISIBLE
        } else if (toolsType == ToolsType.AREA && pointList.size > 2) {
            binding.tvCadText.text =
                context.getString(R.string.cad_points_count, pointList.size)
            binding.ivOk.visibility = View.VISIBLE
        } else if (toolsType == ToolsType.ADD_POINT && pointList.size > 1) {
            binding.tvCadText.text =
                context.getString(R.string.cad_points_count, pointList.size)
            binding.ivOk.visibility = View.VISIBLE
        } else {
            // For all other cases the OK icon appears only when the prompt is the finish text,
            // meaning the tool's fixed point count has been reached.
            binding.tvCadText.text = context.getString(res)
            binding.ivOk.visibility =
                if (res == R.string.finish) View.VISIBLE else View.GONE
        }
    }

    /**
     * Leaves the tool. If `checkIsOperationModeClose` is set and points are selected, the user is
     * asked first. `isCancel` receives true when the tool actually closes and false when the user
     * keeps drawing.
     */
    fun close(
        checkIsOperationModeClose: Boolean = false,
        isCancel: ((Boolean) -> Unit)? = null
    ) {
        if (checkIsOperationModeClose && pointList.size > 0) {
            closeCadToolsHandlerWarning { isCancel?.invoke(it) }
        } else {
            // On the direct path the callback runs before the reset. On the warning path it runs
            // after `closeAll`.
            isCancel?.invoke(true)
            closeAll()
        }
    }

    /**
     * Confirmation shown before closing with points selected. "Yes" resets and reports true, while
     * "no" keeps the selection and reports false. Either button dismisses the dialog.
     */
    private fun closeCadToolsHandlerWarning(isCancel: (Boolean) -> Unit) {
        val dialog = CustomDialog(
            context, R.string.warning, mode = CustomDialog.DialogMode.WARNING
        )
        dialog.addItem(ItemTextView(title = context.getString(R.string.cad_tools_close_alert)))
        dialog.addItem(
            ItemButtons(
                title = context.getString(R.string.yes),
                title2 = context.getString(R.string.no),
            ) {
                if (it.id == R.id.item_btn1) {
                    closeAll()
                    isCancel.invoke(true)
                } else isCancel.invoke(false)
                dialog.dismiss()
            }
        )
        dialog.show()
    }

    /**
     * Full reset. It hides the panel, runs and drops the one-shot `finishTask`, empties both point
     * lists, forgets the multipoint id, clears the temporary line and the highlights on the map,
     * and gives the map its own tools back.
     */
    private fun closeAll() {
        view.visibility = View.GONE
        // `finishTask` is set to null just below, so each task given to `show` runs at most once.
        finishTask?.invoke()
        if (pointList.isNotEmpty()) {
            pointList.clear()
            previousPoints.clear()
        }
        multiPointId = -1L
        finishTask = null
        MapManager.getInstance()?.apply {
            clearTempLine()
            clearSelected()
            setVisibilityOfCadTools(true)
        }
        isOpenTempDialog = false
    }

    /**
     * Drops the current selection and unfreezes point picking while keeping the same tool and
     * panel. It is used when a shape dialog is cancelled or dismissed.
     */
    fun clear() {
        if (pointList.isNotEmpty()) {
            pointList.clear()
            previousPoints.clear()
        }
        MapManager.getInstance()?.let {
            it.clearTempLine()
            it.clearSelected()
        }
        // Reopens point picking that the dialog openers had frozen.
        isOpenTempDialog = false
        setStateText()
    }

    /**
     * Starts a tool. For ADD_POINT with a multipoint id, the existing points are loaded first so
     * new taps extend them. The prompt is set after `toolsType` changes so it uses the new type.
     * The panel becomes visible and the map hides its own tools until `closeAll` gives them back.
     */
    fun show(
        toolsType: ToolsType,
        id: Long?,
        finishTask: (() -> Unit)? = null
    ) {
        // Preloading happens before `toolsType` is assigned. Its `updateLines` call still reaches
        // the host with the loaded points.
        if (toolsType == ToolsType.ADD_POINT && id != null) {
            addPreviousPointsToMap(id)
        }
        this.toolsType = toolsType
        setStateText()
        this.finishTask = finishTask
        binding.root.visibility = View.VISIBLE
        MapManager.getInstance()?.setVisibilityOfCadTools(false)
        // A null id is stored as -1, which no multipoint lookup below is expected to match.
        multiPointId = id ?: -1L
        when (toolsType) {
            ToolsType.UNKNOWN        -> {
            }
            ToolsType.ADD_POINT      -> {
                // The icon follows the stored multipoint's type. Type 0 is saved by the line
                // dialog and type 1 by the area dialog, so they get the polyline and area icons.
                // Other or missing types leave the icon unchanged.
                storageManager.project.getMultipointById(multiPointId)?.type?.let {
                    when (it) {
                        0 -> binding.ivCadTools.setImageResource(R.drawable.ic_polyline_tools)
                        1 -> binding.ivCadTools.setImageResource(R.drawable.ic_area_tool)
                    }
                }
            }

            ToolsType.LINE           -> binding.ivCadTools.setImageResource(R.drawable.ic_line_tool)
            ToolsType.POLYLINE       -> binding.ivCadTools.setImageResource(R.drawable.ic_polyline_tools)
            ToolsType.AREA           -> binding.ivCadTools.setImageResource(R.drawable.ic_area_tool)
            ToolsType.POINT          -> binding.ivCadTools.setImageResource(R.drawable.ic_point)
            ToolsType.ARC_3POINT -> binding.ivCadTools.setImageResource(R.drawable.ic_arc_3_point_tool)
            ToolsType.ARC -> binding.ivCadTools.setImageResource(R.drawable.ic_arc_tool)
            ToolsType.CIRCLE -> binding.ivCadTools.setImageResource(R.drawable.ic_circle_tool)
            ToolsType.CIRCLE_3POINT -> binding.ivCadTools.setImageResource(R.drawable.ic_circle_3_tools)
            ToolsType.RECTANGLE -> binding.ivCadTools.setImageResource(R.drawable.ic_rectangle_tools)
        }
    }

    /**
     * Loads the points of multipoint `id` into both `previousPoints` and `pointList`. Nothing
     * happens if the multipoint or its point id list is missing.
     */
    private fun addPreviousPointsToMap(id: Long) {
        storageManager.project.getMultipointById(id)?.let {
            it.pointIDs?.let { ids ->
                previousPoints =
                    storageManager.project.getPointsByIds(ids, true)
                pointList.addAll(previousPoints)
                actionsListener?.updateLines(pointList)
            }
        }
    }

    fun setActionsListener(actionsListener: FabActions) {
        this.actionsListener = actionsListener
    }

    /**
     * The tools card finishes the current shape, after checking it has enough points and valid
     * geometry. The back button undoes one point, or offers to discard when nothing can be undone.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cv_tools -> {
                when (toolsType) {
                    ToolsType.UNKNOWN    -> {
                    }
                    ToolsType.ADD_POINT  -> {
                        // In ADD_POINT mode the host must approve the save before the new points
                        // are appended and the tool closes. The host's `onExit` is called only
                        // when the target multipoint can no longer be found.
                        storageManager.project.getMultipointById(multiPointId)?.let { mp ->
                            if (actionsListener?.onSave(pointList, mp) == true) {
                                savePointList(mp)
                                close()
                            }
                        } ?: actionsListener?.onExit()
                    }
                    // LINE needs both endpoints. ARC and CIRCLE need only the centre, and the
                    // radius is entered in their dialogs.
                    ToolsType.LINE       -> {
                        if (pointList.size < 2)
                            showToast(context, R.string.need_more_items, Toasty.Type.ERROR)
                        else
                            showLineDialog()
                    }
                    ToolsType.ARC -> {
                        if (pointList.size < 1)
                            showToast(context, R.string.need_more_items, Toasty.Type.ERROR)
                        else
                            showArcDialog()
                    }
                    ToolsType.ARC_3POINT -> {
                        if (pointList.size < 3)
                            showToast(context, R.string.need_more_items, Toasty.Type.WARNING)
                        else
                            show3PointArcDialog()
                    }
                    ToolsType.CIRCLE -> {
                        if (pointList.size < 1)
                            showToast(context, R.string.need_more_items, Toasty.Type.ERROR)
                        else
                            showCircleDialog()
                    }
                    // Three points on one line do not define a circle, so collinear picks are
                    // rejected before the dialog opens.
                    ToolsType.CIRCLE_3POINT -> {
                        if (pointList.size < 3)
                            showToast(context, R.string.need_more_items, Toasty.Type.WARNING)
                        else if (check3PointsInStraightLine())
                            showToast(context, R.string.selected_points_in_straight_line, Toasty.Type.ERROR)
                        else
                            showCircle3PointDialog()
                    }
                    // The rectangle is built from the first three points and must enclose a
                    // non-negligible area.
                    ToolsType.RECTANGLE -> {
                        if (pointList.size < 3)
                            showToast(context, R.string.need_more_items, Toasty.Type.WARNING)
                        else if (!checkHasValidAreaRectangle())
                            showToast(context, R.string.selected_points_do_not_have_valid_area, Toasty.Type.ERROR)
                        else
                            showRectAngleDialog()
                    }
                    ToolsType.POINT      -> {
                    }
                    // POLYLINE needs at least 3 points. It shares the line dialog, which saves it
                    // with multipoint type 0.
                    ToolsType.POLYLINE -> {
                        if (pointList.size <= 2)
                            showToast(context, R.string.need_more_items, Toasty.Type.ERROR)
                        else
                            showLineDialog()
                    }
                    // AREA needs at least 3 vertices, and the polygon they form must pass the
                    // minimum-area test in `checkHasValidArea`.
                    ToolsType.AREA ->
                        if (pointList.size < 3)
                            showToast(context, R.string.need_more_items, Toasty.Type.WARNING)
                        else if (!checkHasValidArea(pointList))
                            showToast(
                                context,
                                R.string.selected_points_do_not_have_valid_area,
                                Toasty.Type.ERROR
                            )
                        else
                           showAreaDialog()
                }
            }
            R.id.fab_back -> {
                // Nothing can be undone if the list is empty. The same applies in ADD_POINT mode
                // when the last point is the last preloaded one, because preloaded points are
                // protected. In both cases the discard dialog is offered instead.
                if (pointList.size <= 0 || (toolsType == ToolsType.ADD_POINT && previousPoints.size > 0 && pointList.last().id == previousPoints.last().id)) {
                    showCloseDialog()
                } else {
                    // The highlight is removed before the point leaves the list, because the map
                    // selection is looked up by that point's id.
                    MapManager.getInstance()?.setSelectedFeature(pointList.last().id, false)
                    pointList.removeLast()
                    // Only the line-drawing tools redraw the temporary line. The other tools have
                    // no line to update.
                    when (toolsType) {
                        ToolsType.LINE, ToolsType.ADD_POINT, ToolsType.POLYLINE, ToolsType.AREA -> actionsListener?.updateLines(
                            pointList
                        )
                        else                                            -> {
                        }
                    }
                    setStateText()
                }
            }
        }
    }

    /**
     * Builds the rectangle defined by the first three selected points and checks that its polygon
     * has a usable area. The names are blanked because only the coordinates matter for this test.
     */
    private fun checkHasValidAreaRectangle(): Boolean {
        val mu = MapUtils()
        val p1 =
            mu.project(
                pointList[0].lon,
                pointList[0].lat,
                storageManager.project.spatialReference
            )
        p1.name = ""
        val p2 =
            mu.project(
                pointList[1].lon,
                pointList[1].lat,
                storageManager.project.spatialReference
            )
        p2.name = ""
        val p3 =
            mu.project(
                pointList[2].lon,
                pointList[2].lat,
                storageManager.project.spatialReference
            )
        p3.name = ""
        // The rectangle data from `RectangleUtil` is used as a polygon vertex list and measured
        // with the same threshold as AREA.
        return checkHasValidArea(
            RectangleUtil.getRectangleData(
                "",
                p1,
                p2,
                p3,
                storageManager.project.spatialReference
            )
        )
    }

    /**
     * Measures the polygon formed by the points, using longitude, latitude and height, in the
     * project's spatial reference.
     */
    private fun checkHasValidArea(selectedPoint: List<ModelPoint>): Boolean {
        val list = ArrayList<GeoPoint>()
        selectedPoint.forEach {
            list.add(GeoPoint(it.lon, it.lat, it.height))
        }
        val mapUtils = MapUtils()
        val area = mapUtils.area(
            list,
            storageManager.project.spatialReference
        )
        // The absolute value lets an area of either sign pass. Anything smaller than 0.001 counts
        // as degenerate, for example three nearly coincident points.
        return abs(area) >= 0.001
    }

    /**
     * Tests whether the first three points lie on one straight line. It compares the direction
     * from point 1 to point 3 with the direction from point 1 to point 2, in projected
     * coordinates. The angle gap is scaled by the distance between points 1 and 3, so a tiny gap
     * over a long span still counts as bent.
     */
    private fun check3PointsInStraightLine(): Boolean {
        val mu = MapUtils()
        val p1 =
            mu.project(
                pointList[0].lon,
                pointList[0].lat,
                storageManager.project.spatialReference
            )
        val p2 =
            mu.project(
                pointList[1].lon,
                pointList[1].lat,
                storageManager.project.spatialReference
            )
        val p3 =
            mu.project(
                pointList[2].lon,
                pointList[2].lat,
                storageManager.project.spatialReference
            )
        // Points 1 and 3 are projected into WGS84 as well, and the distance between them is
        // measured from those projections.
        val degP =
            mu.project(pointList[0].lon, pointList[0].lat, UTMZone.WGS84.wkid)
        val degP2 =
            mu.project(pointList[2].lon, pointList[2].lat, UTMZone.WGS84.wkid)
        // `atan` of the slope ignores direction. A point 2 lying on the same line but on the other
        // side of point 1 gives the same angle, so it still counts as collinear.
        val degree1 = atan((p3.y - p1.y) / (p3.x - p1.x))
        val degree2 = atan((p2.y - p1.y) / (p2.x - p1.x))
        // Example: slopes of 1 and 1.00001 give angles about 5e-6 rad apart. With a distance of 10
        // the product is 5e-5, which is above 1e-5, so the points count as not collinear.
        val degree = abs(degree1 - degree2)
        val mainDist = mu.length(
            arrayListOf(degP, degP2), storageManager.project.spatialReference
        )
        // The product is a rough sideways offset. Points count as collinear only when it is at
        // most 1e-5.
        return (mainDist * degree) <= 1e-5
    }


    /**
     * Opens the rectangle dialog. The three picked points are projected into the project's spatial
     * reference and keep their names, and the save action receives the name field, the draw-mode
     * spinner and the checkbox.
     */
    private fun showRectAngleDialog() {
        // Opening is refused if a dialog is already up. Otherwise point picking is frozen until
        // `clear` runs on dismiss or `closeAll` runs after saving.
        if (isOpenTempDialog) return
        isOpenTempDialog = true
        val mu = MapUtils()
        val p1 =
            mu.project(
                pointList[0].lon,
                pointList[0].lat,
                storageManager.project.spatialReference
            )
        p1.name = pointList[0].name
        val p2 =
            mu.project(
                pointList[1].lon,
                pointList[1].lat,
                storageManager.project.spatialReference
            )
        p2.name = pointList[1].name
        val p3 =
            mu.project(
                pointList[2].lon,
                pointList[2].lat,
                storageManager.project.spatialReference
            )
        p3.name = pointList[2].name

        val dialog = ConfigDialog(
            context, R.string.rectangle,
            onHelpRequest = {
                context.startHelpActivity("help-rectangles")
            }
        )
        val name = ItemEditText(
            context.getString(R.string.name),
            getNextMultiPointName(ToolsType.RECTANGLE)
        )
        dialog.addItem(name)

        val modesDraw = arrayOf(
            context.getString(R.string.draw_line),
            context.getString(R.string.draw_point)
        )
        val spinner1 =
            ItemSpinner(context.getString(R.string.draw_mode), modesDraw)
        dialog.addItem(spinner1)

        val addCalculatedToMp = ItemCheckBox(
            context.getString(R.string.add_calculated_points)
        )
        dialog.addItem(addCalculatedToMp)

        // The save action gets this handler along with the dialog's input items, so it reads the
        // user's choices when the user saves.
        dialog.setOnSave(
            RectAngleDialogAction(
                name,
                this,
                p1,
                p2,
                p3,
                spinner1,
                addCalculatedToMp,
                dialog
            )
        )
        // Dismissing the dialog always runs `clear()`, which empties the selection and unfreezes
        // picking.
        dialog.setOnDissMissing { clear() }
        dialog.show()

    }

    /**
     * Opens the three-point circle dialog. It offers a name, a draw mode, a step mode, a step
     * value that defaults to "1", and an option to add the centre point. The three picked points
     * are passed to the save action projected into the project's spatial reference.
     */
    private fun showCircle3PointDialog() {
        if (isOpenTempDialog) return
        isOpenTempDialog = true
        val mu = MapUtils()
        val p1 =
            mu.project(
                pointList[0].lon,
                pointList[0].lat,
                storageManager.project.spatialReference
            )
        val p2 =
            mu.project(
                pointList[1].lon,
                pointList[1].lat,
                storageManager.project.spatialReference
            )
        val p3 =
            mu.project(
                pointList[2].lon,
                pointList[2].lat,
                storageManager.project.spatialReference
            )
        val dialog =
            ConfigDialog(
                context, R.string.point_3_circle,
                onHelpRequest = {
                    context.startHelpActivity("help-Circle-3-points")
                }
            )

        val name = ItemEditText(
            context.getString(R.string.name),
            getNextMultiPointName(ToolsType.CIRCLE_3POINT)
        )
        dialog.addItem(name)

        val modesDraw = arrayOf(
            context.getString(R.string.draw_line),
            context.getString(R.string.draw_point)
        )
        val spinner1 =
            ItemSpinner(context.getString(R.string.draw_mode), modesDraw)
        dialog.addItem(spinner1)

        val modesDrawSteps = arrayOf(
            context.getString(R.string.segment_step),
            context.getString(R.string.degree_step)
        )
        val spinner2 =
            ItemSpinner(context.getString(R.string.step_mode), modesDrawSteps)
        dialog.addItem(spinner2)

        val hint = context.getString(R.string.step_for_circle)
        val step = ItemEditText(hint, "1")
        step.setInputType(EditorInfo.TYPE_NUMBER_FLAG_DECIMAL or EditorInfo.TYPE_NUMBER_FLAG_SIGNED or EditorInfo.TYPE_CLASS_NUMBER)
        dialog.addItem(step)
        val addCalculatedToMp = ItemCheckBox(
            context.getString(R.string.add_center_point)
        )
        dialog.addItem(addCalculatedToMp)

        // The argument order here must match the `Circle3PointDialogAction` constructor. It
        // differs from the order used by the arc and rectangle actions.
        dialog.setOnSave(
            Circle3PointDialogAction(
                p1,
                p2,
                p3,
                spinner2,
                this,
                step,
                name,
                spinner1,
                addCalculatedToMp,
                dialog
            )
        )
        dialog.setOnDissMissing { clear() }
        dialog.show()
    }

    /**
     * Opens the centre-and-radius circle dialog. The single picked point is the centre. It is
     * passed both as the stored point and as its projected position, and the radius and step are
     * typed in.
     */
    private fun showCircleDialog() {
        if (isOpenTempDialog) return
        isOpenTempDialog = true
        val p1 = pointList[0]
        val dialog =
            ConfigDialog(
                context, R.string.circle,
                onHelpRequest = {
                    context.startHelpActivity("help-Circle-center_radius")
                }
            )
        val mu = MapUtils()
        val center =
            mu.project(p1.lon, p1.lat, storageManager.project.spatialReference)
        // The radius field has no default value. Its input type accepts signed decimal numbers.
        val radius = ItemEditText(context.getString(R.string.radius))
        radius.setInputType(EditorInfo.TYPE_NUMBER_FLAG_DECIMAL or EditorInfo.TYPE_NUMBER_FLAG_SIGNED or EditorInfo.TYPE_CLASS_NUMBER)
        val name = ItemEditText(
            context.getString(R.string.name),
            getNextMultiPointName(ToolsType.CIRCLE)
        )
        dialog.addItem(name)

        val modesDraw = arrayOf(
            context.getString(R.string.draw_line),
            context.getString(R.string.draw_point)
        )
        val spinner1 =
            ItemSpinner(context.getString(R.string.draw_mode), modesDraw)
        dialog.addItem(spinner1)

        dialog.addItem(radius)

        val modesDrawSteps = arrayOf(
            context.getString(R.string.segment_step),
            context.getString(R.string.degree_step)
        )
        val spinner2 =
            ItemSpinner(context.getString(R.string.step_mode), modesDrawSteps)
        dialog.addItem(spinner2)

        val hint = context.getString(R.string.step_for_arc)
        val step = ItemEditText(hint, "1")
        step.setInputType(EditorInfo.TYPE_NUMBER_FLAG_DECIMAL or EditorInfo.TYPE_NUMBER_FLAG_SIGNED or EditorInfo.TYPE_CLASS_NUMBER)
        dialog.addItem(step)

        // The items are added in the order name, draw mode, radius, step mode and step. The save
        // action reads them directly and does not depend on that order.
        dialog.setOnSave(
            CircleDialogAction(
                radius, spinner2, step,
                name, this, p1, center, spinner1, dialog
            )
        )
        dialog.setOnDissMissing { clear() }
        dialog.show()
    }


    /**
     * Opens the centre-point arc dialog with the picked centre and a suggested name. A completed
     * arc closes the tool through the callback.
     */
    private fun showArcDialog() {
        if (isOpenTempDialog) return
        isOpenTempDialog = true
        val dialog = ArcDialog(
            context,
            getNextMultiPointName(ToolsType.ARC),
            pointList[0],
            storageManager
        ) {
            close()
        }
        // Here the dismiss listener calls `clear()`. After a completed arc, `close()` has already
        // reset the lists, so this clear only refreshes the prompt.
        dialog.setOnDismissListener { clear() }
        dialog.show()
    }

    /**
     * Opens the three-point arc dialog. The arc passes through the three picked points, projected
     * into the project's spatial reference. The form has the same fields as the three-point circle
     * dialog, and the step hint is taken from the arc text.
     */
    private fun show3PointArcDialog() {
        if (isOpenTempDialog) return
        isOpenTempDialog = true
        val mu = MapUtils()
        val p1 =
            mu.project(
                pointList[0].lon,
                pointList[0].lat,
                storageManager.project.spatialReference
            )
        val p2 =
            mu.project(
                pointList[1].lon,
                pointList[1].lat,
                storageManager.project.spatialReference
            )
        val p3 =
            mu.project(
                pointList[2].lon,
                pointList[2].lat,
                storageManager.project.spatialReference
            )
        val dialog =
            ConfigDialog(
                context, R.string.point_3_arc,
                onHelpRequest = {
                    context.startHelpActivity("help-Arc-3-points")
                }
            )

        val name = ItemEditText(
            context.getString(R.string.name),
            getNextMultiPointName(ToolsType.ARC_3POINT)
        )
        dialog.addItem(name)

        val modesDraw = arrayOf(
            context.getString(R.string.draw_line),
            context.getString(R.string.draw_point)
        )
        val spinner1 =
            ItemSpinner(context.getString(R.string.draw_mode), modesDraw)
        dialog.addItem(spinner1)

        val modesDrawSteps = arrayOf(
            context.getString(R.string.segment_step),
            context.getString(R.string.degree_step)
        )
        val spinner2 =
            ItemSpinner(context.getString(R.string.step_mode), modesDrawSteps)
        dialog.addItem(spinner2)

        val hint = context.getString(R.string.step_for_arc)
        val step = ItemEditText(hint, "1")
        step.setInputType(EditorInfo.TYPE_NUMBER_FLAG_DECIMAL or EditorInfo.TYPE_NUMBER_FLAG_SIGNED or EditorInfo.TYPE_CLASS_NUMBER)
        dialog.addItem(step)
        val addCalculatedToMp = ItemCheckBox(
            context.getString(R.string.add_center_point)
        )
        dialog.addItem(addCalculatedToMp)

        dialog.setOnSave(
            Show3PointArcAction(
                name,
                step,
                this,
                p1,
                p2,
                p3,
                spinner2,
                spinner1,
                addCalculatedToMp,
                dialog
            )
        )
        dialog.setOnDissMissing { clear() }
        dialog.show()
    }

    /**
     * Shows the multipoint details dialog for a new area (type 1), using the "Data List" column
     * template. Cancelling clears the selection and keeps the tool open. Saving stores the area
     * and closes the tool.
     */
    private fun showAreaDialog() {
        if (isOpenTempDialog) return
        isOpenTempDialog = true
        // If the template is not found, the method returns without showing the dialog.
        val template = ColumnsUtil.getTemplate("Data List") ?: return
        Utils.showTempMultiPointDetailsDialog(
            context,
            template,
            storageManager.project.spatialReference,
            ModelMultipoint().apply {
                customFields = hashMapOf()
                date = StringFormatUtils.currentDateUS
                id = -1L
                name = getNextMultiPointName(ToolsType.AREA)
                // The draft multipoint is given `pointList` itself, so the dialog sees the current
                // selection. Id -1 marks it as not yet stored.
                points = pointList
                type = 1
            }, storageManager,
            {
                clear()
            }, { mp ->
                saveTempPointList(mp)
                close()
            }
        )
    }

    /**
     * Same flow as the area dialog, but the multipoint is saved with type 0. It serves both LINE
     * and POLYLINE.
     */
    private fun showLineDialog() {
        if (isOpenTempDialog) return
        isOpenTempDialog = true
        val template = ColumnsUtil.getTemplate("Data List") ?: return
        Utils.showTempMultiPointDetailsDialog(
            context,
            template,
            storageManager.project.spatialReference,
            ModelMultipoint().apply {
                customFields = hashMapOf()
                date = StringFormatUtils.currentDateUS
                id = -1L
                // LINE and POLYLINE share the same name sequence in `getNextMultiPointName`, so a
                // polyline can use the LINE type here.
                name = getNextMultiPointName(ToolsType.LINE)
                points = pointList
                type = 0
            }, storageManager,
            {
                clear()
            }, { mp ->
                saveTempPointList(mp)
                close()
            }
        )
    }

    /**
     * Splits a name into a lazy prefix, any leading zeros, and trailing digits. For "Line007" the
     * groups are "Line", "00" and "7".
     */
    private val pointNamePattern: Pattern = Pattern.compile("^(.*?)([0]*)(\\d*)$")
    /**
     * Suggests the next free name for a new shape. It starts from the last stored name of that
     * kind, or a localized default when none exists, and increments its trailing number. For ARC,
     * CIRCLE and RECTANGLE it keeps counting up while the name is already taken.
     */
    private fun getNextMultiPointName(type: ToolsType): String {
        // Lines and polylines use the last multipoint name of type 0, and areas use type 1. Arcs,
        // circles and rectangles use the last CAD name filtered by their keyword.
        var lastPointName = when (type) {
            ToolsType.LINE, ToolsType.POLYLINE -> {
                storageManager.project.getLastMultipointName(0) ?: ""
            }
            ToolsType.ARC, ToolsType.ARC_3POINT -> {
                storageManager.project.getLastCadName(0, "ARC") ?: ""
            }
            ToolsType.CIRCLE, ToolsType.CIRCLE_3POINT -> {
                storageManager.project.getLastCadName(0, "CIRCLE") ?: ""
            }
            ToolsType.RECTANGLE -> {
                storageManager.project.getLastCadName(0, "RECTANGLE") ?: ""
            }
            ToolsType.ADD_POINT, ToolsType.POINT, ToolsType.UNKNOWN -> {
                ""
            }
            ToolsType.AREA -> {
                storageManager.project.getLastMultipointName(1) ?: ""
            }
        }

        // With no previous name, the localized default name for the shape is used as the base.
        if (lastPointName.isEmpty()) {
            val res = when (type) {
                ToolsType.LINE, ToolsType.POLYLINE -> R.string.name_of_line
                ToolsType.ARC, ToolsType.ARC_3POINT -> R.string.name_of_arc
                ToolsType.CIRCLE, ToolsType.CIRCLE_3POINT -> R.string.name_of_circle
                ToolsType.RECTANGLE -> R.string.name_of_rectangle
                ToolsType.ADD_POINT, ToolsType.POINT, ToolsType.UNKNOWN -> R.string.name_of_line
                ToolsType.AREA -> R.string.name_of_area
            }

            lastPointName = context.getString(res)
        }

        val matcher =
            pointNamePattern.matcher(lastPointName)
        if (matcher.matches() && matcher.groupCount() == 3) {
            val groupPrefix = matcher.group(1)
            val groupZeros = matcher.group(2)
            val groupNumber = matcher.group(3)
            if (groupNumber != null && groupZeros != null) {
                var number = if (groupNumber.isEmpty()) 0L else groupNumber.toLong()
                // keep the zero-padded width when the number had leading zeros
                var width = ""
                // Example: for "Line09" the zeros are "0" and the number is "9". The width becomes
                // "02", giving "%s%02d", and the result is "Line10". For "Line10" there are no
                // zeros, so the width stays free and the result is "Line11". For a name with no
                // trailing digits, the number starts at 0, so "Line" becomes "Line1".
                if (groupZeros.isNotEmpty()) {
                    width = "0" + (groupZeros.length + groupNumber.length)
                }
                var format = "%s%" + width + "d"
                // apply to last used point + 1
                ++number
                lastPointName = String.format(
                    Locale.ENGLISH,
                    format,
                    groupPrefix, number
                )
                // Only the CAD shapes check for collisions. Lines and areas take the incremented
                // name as it is.
                when (type) {
                    ToolsType.ARC, ToolsType.ARC_3POINT,
                    ToolsType.CIRCLE, ToolsType.CIRCLE_3POINT, ToolsType.RECTANGLE -> {
                        // If "Arc5" is taken, the loop tries "Arc6", then "Arc7", and so on,
                        // keeping the same zero padding, until the check reports the name as free.
                        var i = 1
                        while (storageManager.project.checkSamePointNameIsExist(
                                lastPointName
                            )
                        ) {
                            format = "%s%" + width + "d"
                            lastPointName = String.format(
                                Locale.ENGLISH,
                                format,
                                groupPrefix, number + i++
                            )
                        }
                    }
                    else -> {}
                }
            }
        }
        else {
            // This fallback runs when the pattern does not match. It appends the next id from
            // storage for that shape kind, or nothing for the point-like types.
            var id: Any = ""
            when (type) {
                ToolsType.LINE, ToolsType.POLYLINE -> {
                    id = storageManager.project.getNextMultipointId(0)
                }
                ToolsType.ARC, ToolsType.ARC_3POINT -> {
                    id = storageManager.project.getNextCadId(0, "ARC")
                }
                ToolsType.CIRCLE, ToolsType.CIRCLE_3POINT -> {
                    id = storageManager.project.getNextCadId(0, "CIRCLE")
                }
                ToolsType.RECTANGLE -> {
                    id = storageManager.project.getNextCadId(0, "RECTANGLE")
                }
                ToolsType.ADD_POINT, ToolsType.POINT, ToolsType.UNKNOWN -> {
                    id = ""
                }
                ToolsType.AREA -> {
                    id = storageManager.project.getNextMultipointId(1)
                }
            }
            lastPointName += id // just add a number
        }
        return lastPointName
    }

    /**
     * Appends the newly picked points to the existing multipoint `mp`, stores it, and redraws it
     * on the map. All points are stored before their ids are read into `mp.pointIDs`.
     */
    private fun savePointList(mp: ModelMultipoint) {
        // In ADD_POINT mode the preloaded points are already part of `mp`, so they are removed
        // from the list to avoid storing or appending them twice.
        if (toolsType == ToolsType.ADD_POINT) {
            pointList.removeAll(previousPoints)
        }
        pointList.forEach { point ->
            storageManager.project.storeMultipointPoint(point)
        }
        pointList.forEach { point ->
            mp.pointIDs.add(point.id)
        }
        // The multipoint is updated only after all its point ids have been appended.
        storageManager.project.updateMultipoint(mp)
        MapManager.getInstance()?.updateMultiPoints(arrayListOf(mp))
    }

    /**
     * Saves a newly drawn line or area. The multipoint is inserted first so it gets an id, then
     * the points are stored and linked, and the record is updated. Finally the temporary line is
     * swapped for the saved feature on the map. If the insert returns null, nothing else is
     * stored.
     */
    private fun saveTempPointList(mp: ModelMultipoint) {
        storageManager.project.storeMultipoint(mp)?.let { mid ->
            mp.id = mid

            pointList.forEach { point ->
                storageManager.project.storeMultipointPoint(point)
            }
            pointList.forEach { point ->
                mp.pointIDs.add(point.id)
            }

            storageManager.project.updateMultipoint(mp)

            // The temporary preview line is cleared before the saved multipoint is added, so the
            // map does not show both.
            MapManager.getInstance()?.clearTempLine()
            MapManager.getInstance()?.addMultiPoint(mp)
        }
    }
}
