/*
 * Shows a dialog that projects surveyed points from longitude/latitude into planar
 * easting/northing. It then lets the user keep only the points lying within a chosen multiple of
 * the combined horizontal standard deviation around their mean position. onCreate projects every
 * point on an IO coroutine and hands off to calculateData, which filters, computes statistics,
 * fills the text fields on the main thread and passes the current point set to addPointsToChart
 * and createScatterPlot for drawing. The progress bar doubles as a busy flag: it is shown when a
 * calculation starts, hidden only once the plot is built, and saving and most menu actions are
 * refused while it is visible.
 */
package net.ralnetra.raysurvey.std

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.jjoe64.graphview.LabelFormatter
import com.jjoe64.graphview.Viewport
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.DataPointInterface
import com.jjoe64.graphview.series.PointsGraphSeries
import com.jjoe64.graphview.series.Series
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.DialogMeasureStdBinding
import net.ralnetra.raysurvey.std.STDManager.XYValue
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.dialogScope
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.CoreDialog
import org.nield.kotlinstatistics.variance
import timber.log.Timber
import java.util.Locale
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * onStore receives the kept points and onCancel runs only after a discard is confirmed; points is
 * reassigned as filtering proceeds, while lastPoints keeps the list given here.
 */
class MeasuringSTDDialog(
    val mContext: Context,
    var points: List<ModelPoint>,
    private val spatialId: Int,
    val stdMode: STDManager.STDMode,
    private val onStore: (List<ModelPoint>) -> Unit,
    private val onCancel: () -> Unit
) : CoreDialog(mContext), Toolbar.OnMenuItemClickListener {

    lateinit var binding: DialogMeasureStdBinding

    private val utils = MapUtils()

    init {
        // Back presses and outside taps cannot close the dialog, so it ends only through the back
        // button, save or a confirmed discard.
        setCancelable(false)
    }

    var labelSize = 12f


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogMeasureStdBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // Converts the pixel dimension back to density-independent units, e.g. 24 px on a screen
        // of density 2 gives 12.
        labelSize =
            mContext.resources.getDimension(R.dimen.std_chart_label_size) / mContext.resources.displayMetrics.density


        binding.buttonBack.setOnClickListener {
            dismiss()
        }

        binding.bottomAppBar.setOnMenuItemClickListener(this)

        binding.fabSave.setOnClickListener {
            // While a calculation is running, selectedPoints may be half rebuilt, so saving is
            // refused.
            if (binding.progressBar.isVisible)
                mContext.toastShort(
                    R.string.please_wait,
                    Toasty.Type.INFO
                )
            else {
                // Passes the live selectedPoints list, whose points already carry projected
                // easting and northing.
                onStore(selectedPoints)
                this.dismiss()
            }
        }
        binding.progressBar.visibility = View.VISIBLE
        // selectedPoints serves here only as an accumulator; the projection writes into the
        // ModelPoint objects themselves, so points and lastPoints both end up referring to
        // projected points.
        dialogScope(Dispatchers.IO).launch {
            points.forEach {
                val xyValue = projectItems(it)
                it.easting = xyValue.x
                it.northing = xyValue.y
                selectedPoints.add(it)
            }
            points = selectedPoints.toList()
            withContext(Dispatchers.Main) {
                calculateData(stdMode)
            }
        }
    }

    /**
     * Holds the result of the latest filter; it is cleared and refilled by every calculateData
     * call and replaced outright in ALWAYS mode.
     */
    var selectedPoints: MutableList<ModelPoint> = ArrayList()
    /**
     * isImproved reruns the filter on the points kept last time, so each press narrows the set
     * around a new mean; isReset goes back to the full original set first.
     */
    private fun calculateData(
        sigmaMode: STDManager.STDMode,
        isImproved: Boolean = false,
        isReset: Boolean = false
    ) {
        binding.progressBar.visibility = View.VISIBLE
        if (isImproved)
            points = selectedPoints.toList()
        if (isReset)
            points = lastPoints
        // The filter below appends, so stale entries from the previous run must go first.
        selectedPoints.clear()

        // Remembered so that improve and reset reuse the limit that produced the current view.
        lastSigmaMode = sigmaMode

        dialogScope(Dispatchers.IO).launch {
            val dataEasting = points.map { it.easting }
            val dataNorthing = points.map { it.northing }

            val variance = dataEasting.variance()
            val sigmaE = sqrt(variance)

            val varianceN = dataNorthing.variance()
            val sigmaN = sqrt(varianceN)

            // Combines both axes into one horizontal spread, e.g. sigmaE 3 and sigmaN 4 give
            // sigmaD 5; a mode whose sigma is 2 then gives a radius of 10.
            val sigmaD = sqrt(sigmaE.pow(2) + sigmaN.pow(2))
            // The circle is centred on the mean of all points under consideration, before any are
            // dropped.
            val circleCenter = XYValue(dataEasting.average(), dataNorthing.average())


            val sigmaHorizontal = sigmaMode.sigma * sigmaD

            if (sigmaMode != STDManager.STDMode.ALWAYS) {
                // keep only the points inside the sigma circle around the mean position
                points.forEach {
                    val dis =
                        sqrt((it.easting - circleCenter.x).pow(2) + (it.northing - circleCenter.y).pow(2))
                    // The test is strict, so a point exactly on the circle is dropped; if every
                    // point is identical, sigmaD is 0 and every point is kept.
                    if (dis < sigmaHorizontal || sigmaHorizontal == 0.0)
                        selectedPoints.add(it)
                }
            } else
                selectedPoints = points.toMutableList()


            // The statistics shown come from the kept points only; min and max fall back to 0.0
            // when no point is kept.
            val dataEasting2 = selectedPoints.map { it.easting }
            val dataNorthing2 = selectedPoints.map { it.northing }

            val dataHeight = selectedPoints.map { it.height }

            val variance3 = dataHeight.variance()
            val sigmaH = sqrt(variance3)

            val avgH = dataHeight.average()
            val minH = dataHeight.minOrNull() ?: 0.0
            val maxH = dataHeight.maxOrNull() ?: 0.0

            val avgE = dataEasting2.average()
            val minE = dataEasting2.minOrNull() ?: 0.0
            val maxE = dataEasting2.maxOrNull() ?: 0.0

            val avgN = dataNorthing2.average()
            val minN = dataNorthing2.minOrNull() ?: 0.0
            val maxN = dataNorthing2.maxOrNull() ?: 0.0

            // Mean of the kept points, which can differ from circleCenter because it is taken
            // after filtering.
            val avgCenter = XYValue(avgE, avgN)

            withContext(Dispatchers.Main) {
                binding.txtSigmaH.text = "hSTD: " + StringFormatUtils.getString(sigmaH, 3)
                if (sigmaMode != STDManager.STDMode.ALWAYS) binding.txtSigmaHstd.text =
                    "${sigmaMode.sigma}pSTD: " + StringFormatUtils.getString(
                        sigmaHorizontal,
                        3
                    ) else binding.txtSigmaHstd.text = "NONE"

                // Shows kept over considered, e.g. 8 of 10 points gives "Cnt: 8/10".
                binding.txtPointCount.text = "Cnt: ${selectedPoints.size}/${points.size}"

                binding.txtEAvg.text = StringFormatUtils.getString(avgE, 3)
                binding.txtNAvg.text = StringFormatUtils.getString(avgN, 3)
                binding.txtHAvg.text = StringFormatUtils.getString(avgH, 3)

                binding.txtEMin.text = StringFormatUtils.getString(minE, 3)
                binding.txtNMin.text = StringFormatUtils.getString(minN, 3)
                binding.txtHMin.text = StringFormatUtils.getString(minH, 3)

                binding.txtEMax.text = StringFormatUtils.getString(maxE, 3)
                binding.txtNMax.text = StringFormatUtils.getString(maxN, 3)
                binding.txtHMax.text = StringFormatUtils.getString(maxH, 3)
            }

            Timber.i("Start STD step 7")

            // The chart receives every point under consideration, not only the kept ones, so
            // rejected points stay visible outside the circle.
            addPointsToChart(
                sigmaHorizontal,
                points.toMutableList(),
                circleCenter,
                avgCenter
            )
        }
    }

    /**
     * These series are replaced with new instances on each draw, so old data is never appended to.
     */
    var xySeries = PointsGraphSeries<DataPoint>()
    var circleSeries = PointsGraphSeries<DataPoint>()
    var averageSeries = PointsGraphSeries<DataPoint>()
    var circleCenterSeries = PointsGraphSeries<DataPoint>()
    private val xyValueArray = ArrayList<XYValue>()
    private val circleValueArray = ArrayList<XYValue>()
    private var lastSigmaMode = STDManager.STDMode.ALWAYS
    /**
     * Captured at construction, before projection runs; since projection mutates these same
     * objects, a reset restores the whole original set with projected coordinates.
     */
    private val lastPoints = points

    private suspend fun addPointsToChart(
        sigmaHorizontal: Double,
        selectedPoints: List<ModelPoint>,
        circleCenter: XYValue,
        avgCenter: XYValue
    ) {

        xyValueArray.clear()

        xySeries = PointsGraphSeries()
        circleSeries = PointsGraphSeries()
        averageSeries = PointsGraphSeries()
        circleCenterSeries = PointsGraphSeries()

        // Points are fed in ascending easting, the x order GraphView expects when data is
        // appended.
        xyValueArray.addAll(selectedPoints.map { XYValue(it.easting, it.northing) })
        if (xyValueArray.size > 1)
            xyValueArray.sortBy { it.x }

        for (i in 0 until xyValueArray.size) {
            val xyValue: XYValue = xyValueArray[i]
            val x = xyValue.x
            val y = xyValue.y
            // The limit of 1000 means a series of more points keeps only the last 1000 appended,
            // here those with the largest eastings.
            xySeries.appendData(
                DataPoint(x, y), false, 1000
            )
        }

        // When the radius is zero the circle is not recomputed and circleValueArray keeps the
        // previous circle, but createScatterPlot then leaves the circle series off the graph.
        if (sigmaHorizontal > 0.0)
            drawCircle(circleCenter, sigmaHorizontal)

        if (circleValueArray.size > 1)
            circleValueArray.sortBy { it.x }

        for (i in 0 until circleValueArray.size) {
            val xyValue: XYValue = circleValueArray[i]
            val x = xyValue.x
            val y = xyValue.y
            circleSeries.appendData(
                DataPoint(x, y), false, 360
            )
        }

        circleCenterSeries.appendData(
            DataPoint(circleCenter.x, circleCenter.y), false, 1
        )
        averageSeries.appendData(
            DataPoint(avgCenter.x, avgCenter.y), false, 1
        )

        val minXt = xyValueArray.minOfOrNull { it.x } ?: 0.0
        val maxXt = xyValueArray.maxOfOrNull { it.x } ?: 0.0
        var minYt = xyValueArray.minOfOrNull { it.y } ?: 0.0
        var maxYt = xyValueArray.maxOfOrNull { it.y } ?: 0.0
        // The margin equals sigmaHorizontal, so a circle around a point at the data edge still
        // fits inside the bounds.
        val step = 2 * (sigmaHorizontal / 2.0)
        val minX = minXt - step
        val maxX = maxXt + step
        minYt -= step
        maxYt += step

        createScatterPlot(minX, maxX, minYt, maxYt, circleCenter, sigmaHorizontal)
    }

    /**
     * avgPoint receives the circle centre, so the view is centred on the mean before filtering.
     */
    private suspend fun createScatterPlot(
        minX: Double,
        maxX: Double,
        minY: Double,
        maxY: Double,
        avgPoint: XYValue,
        sigmaHorizontal: Double
    ) {
        // Old series are removed on the main thread before the new ones are styled and added.
        withContext(Dispatchers.Main) {
            binding.scatterPlotHr.removeAllSeries()
        }
        xySeries.shape = PointsGraphSeries.Shape.POINT
        xySeries.color = Color.BLUE
        xySeries.size = 6f

        circleSeries.shape = PointsGraphSeries.Shape.POINT
        circleSeries.color = Color.RED
        circleSeries.size = 4f

        circleCenterSeries.shape = PointsGraphSeries.Shape.POINT
        circleCenterSeries.color = Color.RED
        circleCenterSeries.size = 4f

        averageSeries.shape = PointsGraphSeries.Shape.POINT
        averageSeries.color = Color.GREEN
        averageSeries.size = 6f


        withContext(Dispatchers.Main) {
            binding.scatterPlotHr.viewport.isScalable = false
            binding.scatterPlotHr.viewport.setScalableY(false)
            binding.scatterPlotHr.viewport.setScrollable(false)
            binding.scatterPlotHr.viewport.setScrollableY(false)
        }

        // A square window is used so the circle is not distorted: its half side is half the larger
        // span. E.g. x bounds 9..15 and y bounds 19..23 give 3, so around a centre (12, 21) the
        // view is 9..15 by 18..24.
        var xLength = maxX - minX
        var yLength = maxY - minY

        xLength = if (xLength > yLength) {
            xLength / 2
        } else {
            yLength / 2
        }

        val minices = avgPoint.x - xLength
        val maxices = avgPoint.x + xLength
        val minicesy = avgPoint.y - xLength
        val maxicesy = avgPoint.y + xLength
        withContext(Dispatchers.Main) {
            binding.scatterPlotHr.viewport.isYAxisBoundsManual = true
            binding.scatterPlotHr.viewport.setMaxY(maxicesy)
            binding.scatterPlotHr.viewport.setMinY(minicesy)
            binding.scatterPlotHr.viewport.isXAxisBoundsManual = true
            binding.scatterPlotHr.viewport.setMaxX(maxices)
            binding.scatterPlotHr.viewport.setMinX(minices)



            binding.scatterPlotHr.gridLabelRenderer.textSize = labelSize
            // Labels are formatted to three decimals, though both label axes are hidden just
            // below.
            binding.scatterPlotHr.gridLabelRenderer.labelFormatter = object : LabelFormatter {

                override fun setViewport(viewport: Viewport?) {
                }

                override fun formatLabel(
                    value: Double,
                    isValueX: Boolean
                ): String {
                    return StringFormatUtils.getString(value, 3)
                }
            }


            binding.scatterPlotHr.gridLabelRenderer.numHorizontalLabels = 4
            binding.scatterPlotHr.gridLabelRenderer.numVerticalLabels = 4

            binding.scatterPlotHr.gridLabelRenderer.setHorizontalLabelsAngle(17)
            binding.scatterPlotHr.gridLabelRenderer.isVerticalLabelsVisible = false
            binding.scatterPlotHr.gridLabelRenderer.isHorizontalLabelsVisible = false



            // The circle series is only added when a positive radius was drawn for this run.
            if (sigmaHorizontal > 0.0)
                binding.scatterPlotHr.addSeries(circleSeries)
            binding.scatterPlotHr.addSeries(xySeries)
            binding.scatterPlotHr.addSeries(circleCenterSeries)
            binding.scatterPlotHr.addSeries(averageSeries)

            // Hiding the bar ends the busy state, re-enabling save and the menu.
            binding.progressBar.visibility = View.GONE

            circleSeries.setOnDataPointTapListener { _: Series<*>?, _: DataPointInterface? -> }
            xySeries.setOnDataPointTapListener { _: Series<*>?, _: DataPointInterface? -> }
            circleCenterSeries.setOnDataPointTapListener { _: Series<*>?, _: DataPointInterface? -> }
            // Only the average marker responds to taps, showing its easting and northing to three
            // decimals.
            averageSeries.setOnDataPointTapListener { _: Series<*>?, dataPoint: DataPointInterface ->
                mContext.toastLong(
                    String.format(
                        Locale.ENGLISH,
                        "Average: \r\n E= %.3f \r\n N= %.3f",
                        dataPoint.x,
                        dataPoint.y
                    ),
                    Toasty.Type.INFO
                )
            }
        }
    }

    /**
     * Projects the point's longitude and latitude into the coordinate system identified by
     * spatialId.
     */
    private fun projectItems(point: ModelPoint): XYValue {
        return XYValue(
            utils.project(point.lon, point.lat, spatialId).x,
            utils.project(point.lon, point.lat, spatialId).y
        )
    }

    private
    /**
     * Builds 180 points at 2-degree steps, well under the 360-value cap used for the circle
     * series.
     */
    fun drawCircle(center: XYValue, radius: Double): ArrayList<XYValue> {
        circleValueArray.clear()
        val circleStorage: MutableList<XYValue> = ArrayList()
        for (angle in 0..179) {
            circleStorage.add(
                getPoint(
                    center,
                    radius,
                    angle * 2 * Math.PI / 180
                )
            )
        }
        circleValueArray.addAll(circleStorage)
        return circleValueArray
    }

    /**
     * Sine goes to x and cosine to y, so angle 0 is the top of the circle and points run
     * clockwise. E.g. centre (100, 200) and radius 5 give (100, 205) at 0 and (105, 200) at π/2.
     */
    private fun getPoint(center: XYValue, radius: Double, angle: Double): XYValue {
        val x1 = radius * cos(angle)
        val y1 = radius * sin(angle)
        val x2 = center.x + y1
        val y2 = center.y + x1
        return XYValue(x2, y2)
    }


    override fun onMenuItemClick(item: MenuItem): Boolean {
        // A visible progress bar means a calculation is still rebuilding selectedPoints, so only
        // discard is allowed until it finishes.
        if (binding.progressBar.isVisible && item.itemId != R.id.menu_cancel) {
            mContext.toastShort(
                R.string.please_wait,
                Toasty.Type.INFO
            )
            return true
        }
        // Improve and reset reuse the last mode, while each limit item refilters the current
        // points with a new multiple of sigma.
        when (item.itemId) {

            R.id.menu_cancel -> {
                showConfirmDiscard()
            }
            R.id.menu_improve -> {
                calculateData(lastSigmaMode, isImproved = true)
            }
            R.id.menu_reset -> {
                calculateData(lastSigmaMode, isReset = true)
            }
            R.id.menu_limit_1_std -> {
                calculateData(STDManager.STDMode.ONE_STD)
            }
            R.id.menu_limit_2_std -> {
                calculateData(STDManager.STDMode.TWO_STD)
            }
            R.id.menu_limit_3_std -> {
                calculateData(STDManager.STDMode.THREE_STD)
            }
            R.id.menu_limit_all -> {
                calculateData(STDManager.STDMode.ALWAYS)
            }
        }
        return true
    }

    /**
     * Asks before discarding, because discarding calls onCancel and closes the measuring dialog.
     */
    private fun showConfirmDiscard() {
        val dialogModel = CustomDialog(
            mContext,
            R.string.discard,
            mode = CustomDialog.DialogMode.WARNING
        )
        dialogModel.addItem(ItemTextView(mContext.getString(R.string.do_you_want_to_discard)))
        dialogModel.addItem(
            ItemButtons(
                title = mContext.getString(R.string.yes),
                title2 = mContext.getString(R.string.no),
            ) {
                // Only the first button, the "yes" choice, cancels and closes this dialog; either
                // button closes the confirmation itself.
                if (it.id == R.id.item_btn1) {
                    onCancel()
                    this.dismiss()
                }
                dialogModel.dismiss()
            }
        )
        dialogModel.show()
    }
}
