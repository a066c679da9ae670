/*
 * Guides the user to a stakeout target, which is either a stored project point or a station on one
 * segment of a reference line. It turns each live fix into north, east and height deltas, a
 * direction arrow, a beep rate and a map marker. Position callbacks update the current position
 * and height, set the beep rate, then post a UI refresh. Valid tilt data swaps the arrow's
 * reference from walking direction to device heading. Dialogs choose targets: point mode picks by
 * name, by nearest unvisited point or by next index; line mode projects the segment ends, shifts
 * them by offset and height offset, then steps by an increment. Bluetooth loss wipes state through
 * resetData, while stop tears down listeners, map graphics and sound.
 */
package net.ralnetra.raysurvey.manager.stakeout

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.TextView

import java.text.DecimalFormat

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.sin

import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.toastShort

import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemAutoComplete
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.SoundManager
import net.ralnetra.raysurvey.manager.location.IroPositionManager
import net.ralnetra.raysurvey.manager.location.OnIroPositionUpdated
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.Vector
import net.ralnetra.raysurvey.utils.Vector3D
import net.ralnetra.raysurvey.views.StakeoutView

import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues

/**
 * All stakeout state lives in mutable fields that are shared by dialog click handlers, listener
 * callbacks and the block that updateUi posts to the main looper.
 */
class StakeoutManager(
    private val stakeoutView: StakeoutView,
    private val toolbarTitle: TextView,
    private val mMapManager: MapManager,
    private val mContext: Context,
    private val storage: StorageManager,
    private val measureManager: MeasureManager,
    private val iroPositionManager: IroPositionManager
) : OnIroPositionUpdated, OnTiltMessageReceived,
    OnIroStatusReceived, OnBluetoothConnectionChanged {

    /**
     * Target in project coordinates, taken from toUtm or from a projected line station. When it is
     * null, onIroPositionUpdated returns early and updateUi draws nothing.
     */
    private var destination: Vector? = null
    private var currentPosition: Vector? = null
    /**
     * The fix at which the walking-direction arrow was last recomputed. setCurrentPosition
     * measures displacement from this fix rather than from the previous one.
     */
    private var arrowAnchorPosition: Vector? = null
    private var destinationHeight: Double = 0.0
    private var currentHeight: Double = 0.0
    /**
     * Degrees, written both by setCurrentPosition (walking direction) and by onTiltDataReceived
     * (device heading). updateUi shows whichever wrote last.
     */
    private var directionArrowRotation: Float = 0f

    /**
     * Three decimals for every delta shown, e.g. 1.23456 becomes "1.235".
     */
    private val df = DecimalFormat("0.000")
    var isEnabled: Boolean = false
        private set
    private var points: List<ModelPoint> = ArrayList()
    /**
     * -1 means no point has been chosen yet. setDestinationNearest then measures from the live fix
     * instead of from a stored point.
     */
    private var destinationPointIndex = -1
    /**
     * Indices handed to setDestination, so findNearestTo skips them. An index is appended again if
     * it is chosen twice.
     */
    private val visitedPoints: ArrayList<Int> = ArrayList()
    private var lastTiltValue: TiltValues? = null
    private var isUsingTilt = false
    private var deviceSerial: String? = null
    /**
     * Threshold of 0.5 in project units. It is shared by arrow refresh in setCurrentPosition,
     * arrow alpha and the arrival branch in updateUi.
     */
    private val displacementMinDistance = 0.5

    private var refLine: ModelMultipoint = ModelMultipoint(0, "", "", 0, "")
    /**
     * Current station on the offset-shifted line, in 3D. The prev/next steps move it by one 3D
     * increment.
     */
    private var refLineCurrent: Vector3D = Vector3D(0.0, 0.0, 0.0)
    /**
     * Start of the line after the offset and height shift. refLineEnd and refLineDir are its end
     * and 3D unit direction, so the direction includes the slope.
     */
    private var refLineStart: Vector3D = Vector3D(0.0, 0.0, 0.0)
    private var refLineEnd: Vector3D = Vector3D(0.0, 0.0, 0.0)
    private var refLineDir: Vector3D = Vector3D(0.0, 0.0, 0.0)
    /**
     * Unshifted plan endpoints and plan unit direction. They drive traversed distance, segment
     * overrun and the line deltas, so the lateral offset does not affect along-line values.
     */
    private var refLineStartUtm: Vector = Vector(0.0, 0.0)
    private var refLineEndUtm: Vector = Vector(0.0, 0.0)
    private var refLineDirUtm: Vector = Vector(0.0, 0.0)
    /**
     * Along-line distance and increment rescaled to the sloped 3D direction. For a plan length of
     * 3 and a rise of 4, the scale is 5/3, so an increment of 1.5 becomes 2.5 along refLineDir,
     * whose plan share is again 1.5.
     */
    private var refLineDistance = 0f
    private var refLineInc = 0f
    /**
     * The values exactly as the user typed them. They refill the step dialog and let an offset
     * change be applied as a difference.
     */
    private var refLineAbsDist = 0f
    private var refLineAbsInc = 0f
    private var refLineAbsOffset = 0f
    private var refLineAbsHeightOffset = 0f
    /**
     * Null means the line has not started. start() then jumps to the first station instead of
     * opening the step dialog.
     */
    private var refLineIndex: Int? = null
    /**
     * Geographic form of the current line station, used only for map drawing.
     */
    private var refLineStakeoutDestination: GeoPoint? = null
    private var isRefLine = false
    private var refLineOriginal: ModelMultipoint? = null
    /**
     * Index of the active segment in refLineOriginal, and the highest valid index, which is the
     * point count minus two.
     */
    private var refLineSegment: Int = 0
    private var refLineSegmentMax: Int = 0
    /**
     * Unshifted 3D endpoints. getDeltaH interpolates the line height from their z values.
     */
    private var refLineStartUtmH: Vector3D? = null
    private var refLineEndUtmH: Vector3D? = null
    /**
     * When set, startRefLineStakeout swaps the two segment points so that stations run from the
     * second point toward the first.
     */
    private var startFromEnd: Boolean = false

    /**
     * Step dialog for a running line. Its fields are prefilled from the last typed offset, height
     * offset and increment, so the user can change them before moving one station back or forward.
     */
    private fun requestRefLineDestination() {
        val dialog =
            CustomDialog(mContext, R.string.select_point, R.style.ResponsiveDialogTheme,
                mode = CustomDialog.DialogMode.NORMAL, onHelpRequest = {
                startHelpActivity(mContext, "help-stakeout-line")
            })

        val distItem = ItemEditText(mContext.getString(R.string.offset), StringFormatUtils.getString(refLineAbsOffset.toDouble(), 2))
        val offItem = ItemEditText(mContext.getString(R.string.height_offset), StringFormatUtils.getString(refLineAbsHeightOffset.toDouble(), 2))
        val incItem = ItemEditText(mContext.getString(R.string.increment), StringFormatUtils.getString(refLineAbsInc.toDouble(), 2))

        distItem.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        offItem.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        incItem.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)

        val btnItem = ItemButtons(
            mContext.getString(R.string.stakeout_refline_prev),
            mContext.getString(R.string.stakeout_refline_next), null
        ) {
            // Text that cannot be parsed counts as 0, so a cleared field removes that offset
            // instead of failing.
            val off = distItem.text.toFloatOrNull() ?: 0f
            val heightOffset = offItem.text.toFloatOrNull() ?: 0f
            val inc = incItem.text.toFloatOrNull() ?: 0f
            // startOver false rebuilds the line geometry but keeps refLineCurrent and
            // refLineIndex. The station only moves by the change in offsets, and only then does
            // the prev/next step run.
            startRefLineStakeout(refLine, refLineAbsDist, off, heightOffset, inc, false)
            // The first button is "previous", the second "next".
            if (it.id == R.id.item_btn1) {
                setDestinationRefLinePrev()
            } else {
                setDestinationRefLineNext()
            }
            dialog.dismiss()
        }
        val backItem = ItemButtons(mContext.getString(R.string.back), null, null) {
            dialog.dismiss()
        }

        dialog.addItem(distItem)
        dialog.addItem(offItem)
        dialog.addItem(incItem)
        dialog.addItem(btnItem)
        dialog.addItem(backItem)

        dialog.show()
    }

    /**
     * Lists every loaded point in an autocomplete. The user can also jump to the nearest unvisited
     * point or to the next index.
     */
    private fun requestDestination() {
        val dialog =
            CustomDialog(mContext, R.string.select_point, mode = CustomDialog.DialogMode.NORMAL, onHelpRequest = {
                startHelpActivity(mContext, "help-stakeout")
            })

        // Each entry pairs a point name with its list index, so the click handler can map a
        // selection back to points. Duplicate names remain separate entries.
        val temps = ArrayList<Temp>()
        for ((i, point) in points.withIndex())
            temps.add(Temp(point.name, i))

        val ac =
            ItemAutoComplete(
                mContext.getString(R.string.stakeout_goto_point),
                "",
                true,
                mContext
            )
        ac.setDataList(temps.toTypedArray())
        ac.setOnItemClickListener { parent, _, position, _ ->
            val s = parent.getItemAtPosition(position) as Temp
            setDestination(s.id)
            dialog.dismiss()
        }
        val btnItem = ItemButtons(
            mContext.getString(R.string.stakeout_goto_nearest),
            mContext.getString(R.string.stakeout_goto_next), null
        ) {
            if (it.id == R.id.item_btn1) {
                setDestinationNearest()
            } else {
                setDestinationNext()
            }
            dialog.dismiss()
        }
        val backItem = ItemButtons(mContext.getString(R.string.back), null, null) {
            dialog.dismiss()
        }
        dialog.addItem(ac)
        dialog.addItem(btnItem)
        dialog.addItem(backItem)

        dialog.show()

    }

    /**
     * "Nearest" chains from the current target point when there is one, and from the live fix only
     * before the first choice. A result of -1, meaning every point has been visited, shows the
     * success dialog.
     */
    private fun setDestinationNearest() {
        val id: Int? = if (destinationPointIndex == -1)
            findNearestTo(iroPositionManager.latLon)
        else if (points.isNotEmpty())
            // Reached only when a point is already selected. The stored point is passed as lon,
            // lat to match the GeoPoint order used in findNearestTo.
            findNearestTo(GeoPoint(points[destinationPointIndex].lon, points[destinationPointIndex].lat))
        else
            null
        if (id == null || id == -1) {
            AlertDialog.show(
                mContext, R.string.stakeout, R.string.all_points_visited,
                CustomDialog.DialogMode.SUCCESS
            )
            return
        }
        setDestination(id)
    }

    /**
     * Moves to the following list index; with no selection (-1) this is index 0. On the last
     * index, or with an empty list where -1 + 1 equals the size of 0, it only warns.
     */
    private fun setDestinationNext() {
        if (destinationPointIndex + 1 == points.size) {
            AlertDialog.show(
                mContext, R.string.stakeout, R.string.last_point,
                CustomDialog.DialogMode.WARNING
            )
            return
        }
        setDestination(destinationPointIndex + 1)
    }

    /**
     * Scalar projection of the station's plan position onto the plan direction from the unshifted
     * start. Start (0,0), direction (1,0) and station (12,3) give "12.00". The lateral offset is
     * perpendicular in plan, so it does not change this value. The result becomes the toolbar
     * title.
     */
    private fun refLineTraversedDistance(): String {
        val dc = Vector(refLineCurrent.x, refLineCurrent.y)
        val distDC = Vector(refLineStartUtm, dc)
        val distDL =  distDC.times(refLineDirUtm)
        return StringFormatUtils.getString(distDL, 2)
    }

    /**
     * Steps back by one scaled increment along the sloped line. Nothing stops the station from
     * moving before the start.
     */
    private fun setDestinationRefLinePrev() {
        refLineIndex = refLineIndex?.minus(1)
        refLineCurrent -= refLineDir * refLineInc.toDouble()
        setDestination(
            Vector(refLineCurrent.x, refLineCurrent.y),
                refLineCurrent.z,
                refLineTraversedDistance())
    }

    /**
     * Steps forward by one scaled increment. Running past the segment end is caught afterwards by
     * checkRefLineSegment in setDestination.
     */
    private fun setDestinationRefLineNext() {
        refLineIndex = refLineIndex?.plus(1)
        refLineCurrent += refLineDir * refLineInc.toDouble()
        setDestination(
            Vector(refLineCurrent.x, refLineCurrent.y),
            refLineCurrent.z,
            refLineTraversedDistance())
    }

    /**
     * First station: the shifted start plus the scaled along-line distance, so a typed distance of
     * 0 starts at the offset-shifted first point.
     */
    private fun setDestinationRefLineStart() {
        refLineCurrent = refLineStart + refLineDir * refLineDistance.toDouble()
        setDestination(
            Vector(refLineCurrent.x, refLineCurrent.y),
            refLineCurrent.z,
            refLineTraversedDistance())
    }

    /**
     * Full teardown. It unregisters from position updates, removes map graphics, stops beeping,
     * clears points and line geometry, and re-enables map identify. The typed line values, segment
     * indices, current position and tilt data are kept; resetData clears those.
     */
    fun stop() {
        toolbarTitle.visibility = View.GONE
        iroPositionManager.removeUpdateListener(this)
        isEnabled = false
        destination = null
        mMapManager.removeStakeoutDestinationCircles()
        mMapManager.removeStakeoutDestination()
        stakeoutView.visibility = View.GONE
        SoundManager.stopBeeping()
        // Puts the beep delay back to 100, because onIroPositionUpdated overwrote it with a
        // distance-based value.
        SoundManager.delayBetweenBeeps = 100
        destinationPointIndex = -1
        visitedPoints.clear()
        points = ArrayList()
        isRefLine = false
        refLine = ModelMultipoint(0, "", "", 0, "")
        refLineStart = Vector3D(0.0, 0.0, 0.0)
        refLineEnd = Vector3D(0.0, 0.0, 0.0)
        refLineDir = Vector3D(0.0, 0.0, 0.0)
        refLineDistance = 0f
        refLineInc = 0f
        refLineIndex = null
        refLineStakeoutDestination = null
        mMapManager.setIdentifyEnabled(true)
        startFromEnd = false
    }

    /**
     * Refuses to begin with a stale fix. Line mode goes to the first station on the first call and
     * opens the step dialog on later calls. Point mode loads all project points only when the list
     * is empty, then asks for a target.
     */
    fun start() {
        if (iroPositionManager.isPositionOld()) {
            AlertDialog.show(
                mContext, R.string.stakeout, R.string.position_not_available,
                CustomDialog.DialogMode.WARNING
            )
            stop()
            return
        }
        if (isRefLine) {
            stakeoutView.setRefLine(true)
            mMapManager.setIdentifyEnabled(false)
            if (refLineIndex == null) {
                refLineIndex = 0
                setDestinationRefLineStart()
            } else {
                requestRefLineDestination()
            }
        } else {
            stakeoutView.setRefLine(false)
            if (points.isEmpty()) {
                // Identify is disabled only when the full point list is loaded here. A list set by
                // setPointToStakeout skips this.
                points = storage.project.selectAllPoints()
                mMapManager.setIdentifyEnabled(false)
            }

            requestDestination()
        }
    }

    /**
     * Replaces the list with one point and targets it at once, without the stale-position check
     * that start() makes.
     */
    fun setPointToStakeout(point: ModelPoint){
        points = listOf(point)
        setDestination(0)
    }

    /**
     * Indices at or beyond the list size are ignored. Removing the listener before adding it keeps
     * it registered only once when a new target is chosen.
     */
    private fun setDestination(pointIndex: Int) {
        if (points.isNotEmpty() && pointIndex < points.size) {
            iroPositionManager.removeUpdateListener(this)
            iroPositionManager.addUpdateListener(this)
            isEnabled = true
            destinationPointIndex = pointIndex
            visitedPoints.add(pointIndex)
            if (points.isNotEmpty() && pointIndex < points.size) {
                val destPoint =
                    GeoPoint(points[pointIndex].lon, points[pointIndex].lat, points[pointIndex].height)
                mMapManager.drawStakeoutDestinationCircles(destPoint)
                // The delta maths uses project coordinates, while the circles are drawn from the
                // geographic point.
                destination = toUtm(destPoint)
                destinationHeight = destPoint.height
                stakeoutView.visibility = View.VISIBLE
                toolbarTitle.text = points[pointIndex].name
                toolbarTitle.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Target setter for line stations, which are already in project coordinates. It projects them
     * back to geographic form for the map circles and then checks whether the station has left the
     * segment.
     */
    private fun setDestination(destination: Vector, height: Double, name: String) {
        iroPositionManager.removeUpdateListener(this)
        iroPositionManager.addUpdateListener(this)
        isEnabled = true
        this.destination = destination
        destinationHeight = height
        stakeoutView.visibility = View.VISIBLE
        refLineStakeoutDestination = MapUtils().project(
            destination.x,
                destination.y,
                storage.project.spatialReference, UTMZone.WGS84.wkid)
        mMapManager.drawStakeoutDestinationCircles(refLineStakeoutDestination!!)
        toolbarTitle.text = name
        toolbarTitle.visibility = View.VISIBLE
        checkRefLineSegment()
    }

    /**
     * Warns when the station's plan distance along the line exceeds the segment length and a later
     * segment exists. For a 20-long segment with increment 5, the station at 25 triggers it. "Yes"
     * loads the next segment, reuses the typed values, and startOver restarts at the typed
     * distance. Overrunning the start is not checked.
     */
    private fun checkRefLineSegment() {
        val start = refLineStartUtm
        val end = refLineEndUtm
        val startEnd = Vector(start, end)
        val maxLength = startEnd.length

        val dc = Vector(refLineCurrent.x, refLineCurrent.y)
        val distDC = Vector(refLineStartUtm, dc)
        val distDL =  distDC.times(refLineDirUtm)

        if (distDL > maxLength && refLineSegment < refLineSegmentMax) {
            val dialog = CustomDialog(mContext, R.string.stakeout_next_segment_alert, mode = CustomDialog.DialogMode.WARNING)
            val btnItem = ItemButtons(
                mContext.getString(R.string.yes),
                mContext.getString(R.string.no), null,  {
                    if (it.id == R.id.item_btn1) {
                        refLineSegment++
                        val segIndexed = getLineSegment(refLineOriginal, refLineSegment)
                        if (segIndexed == null) {
                            showToast(
                                mContext,
                                R.string.this_segment_is_not_valid,
                                Toasty.Type.ERROR
                            )
                        }
                        else {
                            startRefLineStakeout(segIndexed, refLineAbsDist, refLineAbsOffset, refLineAbsHeightOffset, refLineAbsInc)
                        }
                    }
                    dialog.dismiss()
                })
            dialog.addItem(btnItem)
            dialog.show()
        }
    }

    /**
     * Linear scan over unvisited points using the two-point polyline length in the project spatial
     * reference. A strict less-than keeps the first of equal distances. Returns -1 when every
     * point is visited or the list is empty.
     */
    private fun findNearestTo(p: GeoPoint): Int {
        var idMin = -1
        var distMin: Double? = null
        for (i in points.indices) {
            if (visitedPoints.contains(i)) continue
            val dest = points[i]
            val polyline = ArrayList<GeoPoint>(2)
            polyline.add(
                GeoPoint(
                    dest.lon,
                    dest.lat
                )
            )
            polyline.add(
                GeoPoint(
                    p.x,
                    p.y
                )
            )
            val distTo = MapUtils().length(polyline, storage.project.spatialReference)
            if (distMin == null || distTo < distMin!!) {
                distMin = distTo
                idMin = i
            }
        }
        return idMin
    }

    /**
     * The first fix only seeds the anchor, since a direction needs two positions.
     */
    private fun setCurrentPosition(pos: Vector?) {
        val prevPos = currentPosition
        currentPosition = pos
        if (prevPos == null) {
            arrowAnchorPosition = pos
            return
        }
        // Displacement is taken from the fix that last turned the arrow, so small steps add up.
        // Moving more than 0.5 m from it refreshes the arrow, but never while tilt is valid or
        // with no destination.
        val anchor = arrowAnchorPosition ?: prevPos
        val currentDisplacement = currentPosition!! - anchor
        if (currentDisplacement.length > displacementMinDistance && !isUsingTilt && destination != null) {
            // Fixes 0.2 apart in a straight line reach 0.2, 0.4 and 0.6 from the anchor, so only
            // the third one turns the arrow and becomes the new anchor.
            val currentPositionU = Vector(anchor, currentPosition!!)
            arrowAnchorPosition = currentPosition
            val currentDestinationU = Vector(currentPosition!!, destination!!)
            // The arrow angle is relative to the walking direction (anchor to current fix), not
            // to north.
            directionArrowRotation =
                Math.toDegrees(-Vector.fullAngle(currentPositionU, currentDestinationU)).toFloat()
        }
    }

    private fun setCurrentHeight(currentHeight: Double) {
        this.currentHeight = currentHeight
    }

    /**
     * North and east are shown unsigned because the side is given by the arrow rotation. Height
     * stays signed.
     */
    private fun getNorthingText(): String {
        return format(Math.abs(getDeltaNorthing()))
    }

    private fun getEastingText(): String {
        return format(Math.abs(getDeltaEasting()))
    }

    private fun getHeightText(): String {
        return format(getDeltaHeight())
    }

    private fun getDistanceText(): String {
        return format(getDistance())
    }

    /**
     * A positive delta points the arrow up (0°). Zero or negative points it down (180°).
     */
    private fun getNorthingArrowRotation(): Float {
        return if (getDeltaNorthing() > 0) 0f else 180f
    }

    /**
     * A positive easting delta gives 90°. Zero or negative gives 270°.
     */
    private fun getEastingArrowRotation(): Float {
        return if (getDeltaEasting() > 0) 90f else 270f
    }

    private fun getHeightArrowRotation(): Float {
        return if (getDeltaHeight() > 0) 0f else 180f
    }

    /**
     * Bright beyond 0.5 and faint within it. updateUi then overrides this with 50 or 255 in most
     * cases.
     */
    private fun getDirectionArrowAlpha(): Int {
        return if (getDistance() > displacementMinDistance)
            255
        else
            75
    }

    /**
     * A missing target or fix counts as 0, so the delta becomes the other coordinate alone.
     */
    private fun getDeltaNorthing(): Double {
        return (destination?.y ?: 0.0) - (currentPosition?.y ?: 0.0)
    }

    private fun getDeltaEasting(): Double {
        return (destination?.x ?: 0.0) - (currentPosition?.x ?: 0.0)
    }

    private fun getDeltaHeight(): Double {
        return destinationHeight - currentHeight
    }

    /**
     * Without a fix, the distance is measured from the origin of the projection.
     */
    private fun getDistance(): Double {
        if (destination == null) return 0.0
        val dS = Vector(currentPosition ?: Vector(0.0, 0.0), destination!!)
        return dS.length
    }

    /**
     * Along-line position of the live fix, measured from the unshifted plan start along the unit
     * plan direction.
     */
    private fun getDeltaL(): Double {
        val a = Vector(refLineStartUtm, currentPosition ?: Vector(0.0, 0.0))
        val b = Vector(refLineStartUtm, refLineEndUtm)
        return a.times(b.normalized)
    }

    /**
     * Perpendicular distance from the unshifted line: the position vector minus its along-line
     * part. Start (0,0), end (10,0) and fix (4,3) give dL 4, residual (0,3) and length 3. The sign
     * comes from the line vector against the position rotated by a quarter turn, so the two sides
     * get opposite signs; a point on the line is positive.
     */
    private fun getDeltaO(dL: Double): Double {
        val a = Vector(refLineStartUtm, currentPosition ?: Vector(0.0, 0.0))
        val b = Vector(refLineStartUtm, refLineEndUtm)
        val radSign = if (b.times(a.rotated(PI / 2)) >= 0) 1.0 else -1.0
        return  (a - b.normalized.times(dL)).length * radSign
    }

    /**
     * Line height is interpolated between the unshifted endpoint heights at dL / length. Heights
     * 100 to 110 over 20 with dL 5 give 102.5, and a fix at 103 gives 0.5. It extrapolates beyond
     * the segment. The sign is fix minus line, the reverse of getDeltaHeight.
     */
    private fun getDeltaH(dL: Double): Double {
        val l = Vector(refLineStartUtm, refLineEndUtm).length
        val dLRatio = dL / l
        // linear interpolation
        val lH = dLRatio * ((refLineEndUtmH?.z ?: 0.0) - (refLineStartUtmH?.z ?: 0.0)) + (refLineStartUtmH?.z ?: 0.0)
        return currentHeight - lH
    }

    private fun format(x: Double): String {
        return df.format(x)
    }

    /**
     * View work is posted to the main looper. The null check runs when the block executes, so a
     * stop in between leaves the views untouched.
     */
    private fun updateUi() {
        Handler(Looper.getMainLooper()).post {
            if (destination == null || currentPosition == null) return@post
            stakeoutView.setNorthingText(getNorthingText())
            stakeoutView.setEastingText(getEastingText())
            stakeoutView.setHeightText(getHeightText())
            stakeoutView.setDistanceText(getDistanceText())
            stakeoutView.setNorthingArrowRotation(getNorthingArrowRotation())
            stakeoutView.setEastingArrowRotation(getEastingArrowRotation())
            stakeoutView.setHeightArrowRotation(getHeightArrowRotation())
            stakeoutView.setDirectionArrowRotation(directionArrowRotation)
            stakeoutView.setDirectionArrowAlpha(getDirectionArrowAlpha())
            if (isRefLine) {
                val dl = getDeltaL()
                val dH = getDeltaH(dl)
                val dO = getDeltaO(dl)
                stakeoutView.setDeltaOText(format(dO))
                stakeoutView.setDeltaLText(format(dl))
                stakeoutView.setDeltaHText(format(dH))
            }
            // Arrival inside 0.5: zoom to the circles and drop the marker. Final alpha is 50
            // without tilt; with tilt it stays 75 from getDirectionArrowAlpha. At exactly 0.5 the
            // else branch sets 255.
            if (getDistance() < displacementMinDistance) {
                mMapManager.zoomToStakeoutDestinationCircles()
                mMapManager.removeStakeoutDestination()
                if (!isUsingTilt) {
                    stakeoutView.setDirectionArrowAlpha(50)
                }
            } else {
                if (isRefLine) {
                    refLineStakeoutDestination?.let {
                        mMapManager.drawStakeoutDestination(
                            it
                        )
                    }
                } else if (destinationPointIndex < points.size) {
                    mMapManager.drawStakeoutDestination(
                        GeoPoint(
                            points[destinationPointIndex].lon,
                            points[destinationPointIndex].lat
                        )
                    )
                }
                stakeoutView.setDirectionArrowAlpha(255)
            }
        }
    }

    /**
     * Projects lon/lat into the project's spatial reference and keeps only x and y.
     */
    private fun toUtm(p: GeoPoint): Vector {
        val projectedPoint = MapUtils().project(p.x, p.y, storage.project.spatialReference)
        return Vector(projectedPoint.x, projectedPoint.y)
    }

    /**
     * A stale fix stops the stakeout completely. With tilt mode on and valid tilt data, the
     * tilt-computed point replaces the raw receiver position for both plan and height.
     */
    override fun onIroPositionUpdated() {
        if (iroPositionManager.isPositionOld()) {
            stop()
            return
        }

        if (destination == null) return

        val tiltX = lastTiltValue

        val geoPoint: GeoPoint
        val position: Vector

        if (measureManager.isTilt && tiltX != null && tiltX.isValid) {
            val lon = tiltX.computedLon
            val lat = tiltX.computedLat
            geoPoint = GeoPoint(lon, lat, tiltX.computedHeight)
            val projectedPoint = MapUtils().project(lon,
                lat,
                storage.project.spatialReference)
            position = Vector(projectedPoint.x, projectedPoint.y)
        } else {
            geoPoint = iroPositionManager.latLon
            position = iroPositionManager.utm(storage.project.spatialReference)
        }
        setCurrentPosition(position)
        setCurrentHeight(geoPoint.height)
        // The beep delay is floor(20 × distance) with a minimum of 1. Distance 0.37 gives 7, and
        // 0.03 gives 1, so beeps speed up on approach.
        val index = -floor(20 * getDistance()).toInt()
        SoundManager.delayBetweenBeeps = (
            max(
                -index,
                1
            )
        )
        // Beeping runs only within 1 unit of the target; stopBeeping is called on every fix
        // farther out.
        if (getDistance() < 1) {
            SoundManager.startBeeping()
        } else {
            SoundManager.stopBeeping()
        }
        updateUi()
    }

    /**
     * Stores every tilt sample; its validity switches the arrow between device heading and walking
     * direction. An invalid sample only clears isUsingTilt, which lets setCurrentPosition turn the
     * arrow again.
     */
    override fun onTiltDataReceived(values: TiltValues) {
        lastTiltValue = values
        isUsingTilt = values.isValid
        if (currentPosition != null && lastTiltValue != null
            && destination != null && isUsingTilt
        ) {
            val a = Vector(currentPosition!!, destination!!)
            val tiltDirectionAdjustment = if (isTiltBackwards) {
                180
            } else {
                0
            }
            // Treats head as degrees clockwise from north and converts it to an angle from the x
            // axis. isTiltBackwards always adds 180, so head 0 gives 270°, the vector (0,-1).
            val deviceHeadAngle = (90 - lastTiltValue!!.head).toDouble() + tiltDirectionAdjustment
            val deviceHeadAngleRadian: Double = Math.toRadians(deviceHeadAngle)
            val deviceAdjustmentX: Double = cos(deviceHeadAngleRadian)
            val deviceAdjustmentY: Double = sin(deviceHeadAngleRadian)
            val arrowHeading = Vector(deviceAdjustmentX, deviceAdjustmentY)
            directionArrowRotation =
                Math.toDegrees(-Vector.fullAngle(arrowHeading, a)).toFloat()
        }
    }

    /**
     * These listener callbacks carry no data that stakeout uses, so they are left empty.
     */
    override fun onOperationConfigReceived(config: OperationConfig) {
    }

    override fun onTiltStatusReceived(
        isValid: Boolean,
        status: TiltStatus,
        calibrationStat: Int,
        height: Float,
        error: Int
    ) {
    }

    override fun onTiltIsDisable() {
    }

    override fun onTiltCmdResponseReceived(isSuccess: Boolean) {
    }

    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {
    }

    override fun onDeviceStatusReceived(status: IroDeviceStatus) {
        deviceSerial = status.serial
    }

    /**
     * Accepts only multipoints of type 0 that have points. One spinner entry is built per segment,
     * e.g. "1 : 12.345m". onStart runs only after the segment passes the checks in
     * startRefLineStakeout.
     */
    fun showStartRefLineDialog(refLine: ModelMultipoint, onStart: () -> Unit) {
        if (refLine.type != 0) return
        val dialog = CustomDialog(
            mContext,
                themeResId = R.style.ResponsiveDialogTheme,
                titleText = mContext.getString(R.string.stakeout_ref_line, refLine.name),
                mode = CustomDialog.DialogMode.NORMAL,
                onHelpRequest = {
                    startHelpActivity(mContext, "help-stakeout-line")
                })
        val distItem = ItemEditText(mContext.getString(R.string.distance_along_line), "0.0")
        val offItem = ItemEditText(mContext.getString(R.string.offset), "0.0")
        val heightOffsetItem = ItemEditText(mContext.getString(R.string.height_offset), "0.0")
        val incItem = ItemEditText(mContext.getString(R.string.increment), "1.0")

        distItem.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        offItem.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        heightOffsetItem.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        incItem.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)

        val pointIDs = refLine.pointIDs
        if (pointIDs.isEmpty()) {
            toastShort(mContext, R.string.line_is_empty, Toasty.Type.ERROR)
            return
        }
        val spinnerItemsArray = ArrayList<String>()
        // The number of segments is the point count minus one, so 4 points give 3 entries and a
        // refLineSegmentMax of 2.
        val max = refLine.pointIDs.size - 1
        for (i in 0 until max) {
            spinnerItemsArray.add("${i + 1}${getSegmentLength(refLine, i)}")
        }
        val lineSegmentSpinner = ItemSpinner(mContext.getString(R.string.line_segment), spinnerItemsArray.toTypedArray())
                .apply { setSelectedIndex(0) }
        val dirOptions = arrayOf(
            mContext.getString(R.string.start_to_end),
            mContext.getString(R.string.end_to_start))
        val dirSpinner = ItemSpinner(mContext.getString(R.string.direction), dirOptions)

        dialog.addItem(lineSegmentSpinner)
        dialog.addItem(dirSpinner)
        dialog.addItem(distItem)
        dialog.addItem(offItem)
        dialog.addItem(heightOffsetItem)
        dialog.addItem(incItem)
        val btnItem = ItemButtons(mContext.getString(R.string.start), mContext.getString(R.string.cancel), null, {
            if (it.id == R.id.item_btn1) {
                try {
                    // These are stored before validation, so later segment steps in
                    // checkRefLineSegment can index the original line.
                    refLineOriginal = refLine
                    refLineSegment = lineSegmentSpinner.selectedIndex
                    refLineSegmentMax = spinnerItemsArray.size - 1
                    val segmentIndexed = getLineSegment(refLineOriginal, refLineSegment)
                    var success = false
                    if (segmentIndexed == null) {
                        showToast(mContext, R.string.this_segment_is_not_valid, Toasty.Type.ERROR)
                    } else {
                        val dist = distItem.text.toFloatOrNull() ?: 0f
                        val off = offItem.text.toFloatOrNull() ?: 0f
                        val heightOffset = heightOffsetItem.text.toFloatOrNull() ?: 0f
                        val inc = incItem.text.toFloatOrNull() ?: 0f
                        // Spinner index 1 is the end-to-start option.
                        startFromEnd = dirSpinner.selectedIndex == 1
                        success = startRefLineStakeout(segmentIndexed, dist, off, heightOffset, inc)
                    }
                    dialog.dismiss()
                    // The dialog is closed before onStart runs, and onStart is skipped if the line
                    // was too short.
                    if (success) onStart()
                } catch (e: NumberFormatException) {
                    toastShort(mContext, R.string.check_your_input, Toasty.Type.INFO)
                }
            } else {
                dialog.dismiss()
            }
        })
        dialog.addItem(btnItem)

        dialog.show()
    }

    /**
     * Plan length of segment i, taken from its two stored points, as a spinner suffix. An invalid
     * index gives an empty suffix.
     */
    private fun getSegmentLength(modelMultipoint: ModelMultipoint, i: Int): String {
        val segmented = getLineSegment(modelMultipoint, i)
        if (segmented != null) {
            val point = storage.project.getPointsByIds(segmented.pointIDs, true)
            val startUtm = toUtm(GeoPoint(point[0].lon, point[0].lat))
            val endUtm = toUtm(GeoPoint(point[1].lon, point[1].lat))
            val length = Vector(startUtm, endUtm).length
            return String.format(" : %.3fm", length)

        }
        return ""
    }

    /**
     * Builds a two-point copy holding the ids at i and i + 1 together with the line's metadata.
     * With 3 ids, i = 1 yields ids 1 and 2, while i = 2 returns null.
     */
    private fun getLineSegment(
        refLine: ModelMultipoint?,
        i: Int
    ): ModelMultipoint? {
        if (refLine == null)
            return null
        if (refLine.pointIDs.size <= i + 1)
            return null
        val segmented = ModelMultipoint()
        segmented.id = refLine.id
        segmented.type = refLine.type
        segmented.name = refLine.name
        segmented.customFields = refLine.customFields
        segmented.date = refLine.date
        val pointsIDSegmented = ArrayList(listOf(refLine.pointIDs[i], refLine.pointIDs[i+1]))
        segmented.pointIDs = pointsIDSegmented
        return segmented
    }

    /**
     * Projects the segment, rejects plan lengths under 0.01, then stores the shifted 3D line, the
     * plan line and the rescaled distance and increment. startOver true restarts at the first
     * station. False keeps the current station and applies only the change in offsets.
     */
    private fun startRefLineStakeout(refLine: ModelMultipoint?, dist: Float, off: Float, heightOffset: Float, inc: Float, startOver: Boolean = true): Boolean {
        if (refLine == null)
            return false

        val points = storage.project.getPointsByIds(refLine.pointIDs, true)
        val startUtm: Vector
        val endUtm: Vector
        val start: Vector3D
        val end: Vector3D

        // Swapping here makes every later step, including delta signs and height interpolation,
        // run from the second point toward the first.
        if (startFromEnd) {
            startUtm = toUtm(GeoPoint(points[1].lon, points[1].lat))
            endUtm = toUtm(GeoPoint(points[0].lon, points[0].lat))
            start = Vector3D(
                startUtm.x,
                startUtm.y,
                points[1].height
            )
            end = Vector3D(
                endUtm.x,
                                endUtm.y,
                points[0].height
            )
        } else {
            startUtm = toUtm(GeoPoint(points[0].lon, points[0].lat))
            endUtm = toUtm(GeoPoint(points[1].lon, points[1].lat))
            start = Vector3D(
                startUtm.x,
                                startUtm.y,
                points[0].height
            )
            end = Vector3D(
                endUtm.x,
                endUtm.y,
                points[1].height
            )
        }
        val lineLength = Vector(startUtm, endUtm).length

        // A degenerate line leaves state unchanged and returns false. Confirming the error stops
        // the stakeout.
        if (lineLength < 0.01) {
            val dialog = CustomDialog(mContext, R.string.error, mode = CustomDialog.DialogMode.ALERT)
            dialog.addItem(ItemTextView(mContext.getString(R.string.line_is_short)))
            val btnItem = ItemButtons(mContext.getString(R.string.ok), null, null, {
                dialog.dismiss()
                stop()
            })
            dialog.addItem(btnItem)
            dialog.show()
            return false
        }

        // The offset normal is the plan direction turned to (y, -x), with z dropped and
        // renormalised. With x east and y north, a positive offset shifts the line to the right of
        // travel, e.g. eastward travel gives the normal (0,-1,0).
        var normal = Vector3D(start, end).normalized
        val deltaLength =  Vector3D(start, end).length
        normal = Vector3D(normal.y, -normal.x, 0.0).normalized

        val offShift = normal * off.toDouble()
        val heightOffsetShift = Vector3D(0.0, 0.0, heightOffset.toDouble())
        val start_shifted = start + offShift + heightOffsetShift
        val end_shifted = end + offShift + heightOffsetShift

        isRefLine = true
        this.refLine = refLine
        refLineStart = start_shifted
        refLineEnd = end_shifted
        refLineStartUtm = startUtm
        refLineEndUtm = endUtm
        refLineDirUtm = Vector(startUtm, endUtm).normalized
        refLineDir = Vector3D(refLineStart, refLineEnd).normalized
        // Ratio of 3D to plan length. Multiplying typed values by it makes each step along the
        // sloped direction cover the typed plan distance.
        val scale = deltaLength / lineLength
        refLineDistance = (dist * scale).toFloat()
        refLineInc = (inc * scale).toFloat()
        refLineStartUtmH = start
        refLineEndUtmH = end

        // Must run before the typed values are overwritten below, because it needs the previous
        // offsets. A change from 1.0 to 1.5 moves the station 0.5 along the normal, so re-applying
        // the same values does not stack.
        if (!startOver) {
            val newOff = off.toDouble() - refLineAbsOffset
            val newOffShift = normal * newOff
            val newOffH = heightOffset - refLineAbsHeightOffset
            val newOffHShift = Vector3D(0.0, 0.0, newOffH.toDouble())
            refLineCurrent = refLineCurrent + newOffShift + newOffHShift
        }
        refLineAbsDist = dist
        refLineAbsInc = inc
        refLineAbsHeightOffset = heightOffset
        refLineAbsOffset = off

        // Clearing the index makes start() place the first station again, provided the fix is
        // fresh.
        if (startOver) {
            refLineIndex = null
            start()
        }
        return true
    }

    /**
     * Returns true when the position is stale.
     */
    fun checkPosition(): Boolean {
        return iroPositionManager.isPositionOld()
    }

    /**
     * Constant true, so onTiltDataReceived always turns the heading by 180°.
     */
    private val isTiltBackwards: Boolean
        get() = true

    override fun onBluetoothConnected(device: BluetoothDevice) {

    }

    /**
     * Both disconnect and error wipe all state through resetData. It leaves the listener
     * registered, views visible and beeping as they are, but a null destination makes later
     * position updates return before the beep and UI code.
     */
    override fun onBluetoothDisconnect(byUser: Boolean) {
        resetData()
    }

    override fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int) {
        resetData()
    }

    /**
     * Clears every stakeout field, including the typed line values, segment indices, tilt data and
     * arrow rotation that stop keeps. Listeners, map graphics and sound are left as they are.
     */
    fun resetData() {
        destination = null
        currentPosition = null
        destinationHeight = 0.0
        currentHeight = 0.0
        directionArrowRotation = 0f
        isEnabled = false
        points = ArrayList()
        destinationPointIndex = -1
        lastTiltValue = null
        isUsingTilt = false
        deviceSerial = null
        isRefLine = false
        refLineOriginal = null
        refLineSegment = 0
        refLineSegmentMax = 0
        refLine = ModelMultipoint(0, "", "", 0, "")
        refLineCurrent = Vector3D(0.0, 0.0, 0.0)
        refLineStart = Vector3D(0.0, 0.0, 0.0)
        refLineEnd = Vector3D(0.0, 0.0, 0.0)
        refLineDir = Vector3D(0.0, 0.0, 0.0)
        refLineStartUtm = Vector(0.0, 0.0)
        refLineEndUtm = Vector(0.0, 0.0)
        refLineDirUtm = Vector(0.0, 0.0)
        refLineDistance = 0f
        refLineInc = 0f
        refLineAbsDist = 0f
        refLineAbsInc = 0f
        refLineAbsOffset = 0f
        refLineAbsHeightOffset = 0f
        refLineIndex = null
        refLineStakeoutDestination = null
        refLineStartUtmH = null
        refLineEndUtmH = null
        startFromEnd = false
    }

    /**
     * Autocomplete entry: toString gives the displayed name, and id is the index into points.
     */
    private inner class Temp(val name: String, val id: Int) {
        override fun toString(): String {
            return name
        }
    }
}
