/*
 * Collects GNSS fix data for one survey point into a single mutable ModelPoint, saves snapshots of
 * it into lists, and finally averages those snapshots into one measured point. The add* methods
 * overwrite fields of currentData as receiver data arrives. syncMeasureData appends a copy to
 * measurePointList for static measuring, while prepareAutoMeasuring and checkAutoData append
 * copies to autoPointList and report when a time or distance threshold is reached. startMeasuring
 * must run first, because storeAvgPoint applies the name, antenna height, attributes and ID it
 * sets. getAveragePoint either opens a standard-deviation dialog so points can be selected, or
 * averages the points with the highest navMode, then hands the result to onStore.
 */
package net.ralnetra.raysurvey.manager.measuring

import android.content.Context

import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.manager.AntHeightManager
import net.ralnetra.raysurvey.ntrip.NtripManager
import net.ralnetra.raysurvey.std.MeasuringSTDDialog
import net.ralnetra.raysurvey.std.STDManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.NMEAGenerator
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.StringFormatUtils

import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues

class MeasuredData {
    var name: String = ""
        private set
    private var antH: Float = 0f
    /**
     * Reused and mutated in place; the lists receive currentData.copy() rather than this instance.
     */
    var currentData = ModelPoint(PointClass.UNKNOWN)
    val measurePointList: ArrayList<ModelPoint> = ArrayList()
    val autoPointList: ArrayList<ModelPoint> = ArrayList()
    private var stdDialog: MeasuringSTDDialog? = null
    private var attributes: HashMap<String, String>? = null
    private var pointID: Long = 0L

    fun startMeasuring(
        pointName: String,
        antHeight: Float,
        attr: HashMap<String, String>?,
        id: Long
    ) {
        this.name = pointName
        this.antH = antHeight
        this.attributes = attr
        this.pointID = id
        measurePointList.clear()
        // A lat or lon of 0.0 means no fix: syncMeasureData, calcDistance and createNMEAData skip
        // work until both are set again. autoPointList is not cleared here; prepareAutoMeasuring
        // does that.
        currentData.lat = 0.0
        currentData.lon = 0.0
    }

    fun addPosition(lat: Double, lon: Double, height: Double) {
        currentData.lat = lat
        currentData.lon = lon
        currentData.isTiltCorrected = 0
        // Raw receiver height is converted with AntHeightManager, whereas the tilt-corrected path
        // below stores computedHeight unchanged; isTiltCorrected records which path ran (0 or 1).
        currentData.height =
            AntHeightManager.toGroundHeight(height)
    }

    fun addTiltCorrectedPosition(
        computedLat: Double,
        computedLon: Double,
        computedHeight: Double
    ) {
        currentData.lat = computedLat
        currentData.lon = computedLon
        currentData.isTiltCorrected = 1
        currentData.height = computedHeight
    }

    fun addDop(hdop: Float, vdop: Float, pdop: Float) {
        currentData.hdop = hdop
        currentData.vdop = vdop
        currentData.pdop = pdop
    }

    fun addSigma(hrms: Float, vrms: Float) {
        currentData.hrms = hrms
        currentData.vrms = vrms
    }

    fun addSatInfo(
        numSatsUsed: Int,
        numSatsTracked: Int,
        ageOfDiff: Int,
        navMode: Int,
        gpsWeek: Int,
        gpsTimeOfWeek: Double
    ) {
        currentData.numSatUsed = numSatsUsed
        currentData.numSatTracked = numSatsTracked
        currentData.age = ageOfDiff
        // Time of week truncated to whole seconds, e.g. 345600.8 becomes 345600; time-based auto
        // measuring subtracts these values.
        currentData.second = gpsTimeOfWeek.toInt()
        currentData.date =
            StringFormatUtils.getDateUS(StringFormatUtils.getFromGps(gpsWeek, gpsTimeOfWeek))
        currentData.navMode = navMode
    }

    fun addTiltValue(tiltValue: TiltValues, tiltIsValid: Boolean) {
        currentData.head = tiltValue.head
        currentData.pitch = tiltValue.pitch
        currentData.roll = tiltValue.roll
        if (tiltIsValid) {
            // Adds the IMU horizontal error on top of whatever hrms holds, so addSigma must set
            // hrms for the epoch first; another call before the next addSigma adds the error
            // again.
            currentData.hrms += tiltValue.imuHErrorValue
        }
    }

    fun addBaseInfo(lat: Double, lon: Double, height: Double) {
        currentData.baseLat = lat
        currentData.baseLon = lon
        currentData.baseHeight = height
    }

    /**
     * Fewer than two auto points gives 0. In time mode the result is the last point's second minus
     * the first's, e.g. 100 and 105 give 5; any other mode uses calcDistance.
     */
    private fun getLastThresholdValue(autoMode: Int, spatial: Int): Int {
        return if (autoPointList.size > 1) {
            if (autoMode == MeasuringConfigs.AUTO_MEASURE_BY_TIME) (autoPointList[autoPointList.size - 1].second -
                    autoPointList[0].second) else calcDistance(spatial)
        } else {
            0
        }
    }

    /**
     * Measures only the straight length from the first to the last auto point, not along the path;
     * GeoPoint takes lon before lat. The length is truncated, e.g. 4.9 becomes 4, and 0 is
     * returned while currentData has no fix.
     */
    private fun calcDistance(spatial: Int): Int {
        return if (autoPointList.size != 0 && currentData.lat != 0.0 && currentData.lon != 0.0) {
            val firstPoint = autoPointList[0]
            val lastPoint = autoPointList[autoPointList.size - 1]
            val geoPoints: ArrayList<GeoPoint> = ArrayList(2)
            geoPoints.add(
                GeoPoint(
                    firstPoint.lon,
                    firstPoint.lat
                )
            )
            geoPoints.add(
                GeoPoint(
                    lastPoint.lon,
                    lastPoint.lat
                )
            )
            MapUtils().length(geoPoints, spatial)
                .toInt()
        } else {
            0
        }
    }

    /**
     * Starts a new auto run: the current snapshot becomes the reference first point for both time
     * and distance thresholds, with caster details refreshed before copying.
     */
    fun prepareAutoMeasuring() {
        autoPointList.clear()
        currentData.casterIP = NtripManager.getCasterIp()
        currentData.mountPoint = NtripManager.getCasterMountPoint()
        currentData.casterUsername = NtripManager.getCasterUsername()
        autoPointList.add(currentData.copy())
    }

    fun syncMeasureData() {
        // Epochs without a fix add no entry, so the average only covers fixed epochs.
        if (currentData.lat != 0.0 && currentData.lon != 0.0) {
            currentData.casterIP = NtripManager.getCasterIp()
            currentData.mountPoint = NtripManager.getCasterMountPoint()
            currentData.casterUsername = NtripManager.getCasterUsername()
            measurePointList.add(currentData.copy())
        }
    }

    /**
     * Appends the new snapshot and then compares. For example, with autoValue 5.0 and 5 seconds
     * elapsed the result is true.
     */
    fun checkAutoData(autoMode: Int, autoValue: Float, spatial: Int): Boolean {
        currentData.casterIP = NtripManager.getCasterIp()
        currentData.mountPoint = NtripManager.getCasterMountPoint()
        currentData.casterUsername = NtripManager.getCasterUsername()
        autoPointList.add(currentData.copy())
        val thresholdValue = getLastThresholdValue(autoMode, spatial)
        return thresholdValue >= autoValue
    }

    fun getAveragePoint(
        spatialId: Int,
        context: Context,
        qualityValues: QualityValues?,
        showSTD: Boolean,
        onStore: (ModelPoint?) -> Unit,
        onCancel: () -> Unit,
    ) {
        // Nothing measured means onStore(null) with no dialog and no averaging.
        if (measurePointList.isEmpty()) {
            onStore(null)
            return
        }
        val ordinal: Int = Prefs.getInt("key_standard_deviation_mode")
        val stdMode: STDManager.STDMode = STDManager.STDMode.entries.toTypedArray()[ordinal]
        // The dialog path needs showSTD, a mode other than DISABLE, and checkSTD returning true
        // for the list at the mode's sigma. A single point there returns with neither callback
        // called.
        if (showSTD && stdMode != STDManager.STDMode.DISABLE &&
            STDManager.checkSTD(
                measurePointList,
                stdMode.sigma,
                spatialId
            )
        ) {
            if (measurePointList.size <= 1) {
                return
            }
            checkStandardDeviation(spatialId, context, stdMode, { selectedPoints ->
                storeAvgPoint(selectedPoints, qualityValues, checkQuality = false, onStore)
            }, onCancel)
        } else {
            // only points measured with the best navigation mode are averaged
            val bestNavmodePointList =
                measurePointList.filter { point ->
                    point.navMode == measurePointList.maxOf { it.navMode }
                }
            // Only this path runs the quality check; points picked in the dialog are stored
            // without it.
            storeAvgPoint(bestNavmodePointList, qualityValues, checkQuality = true, onStore)
        }

    }

    private fun storeAvgPoint(
        points: List<ModelPoint>,
        qualityValues: QualityValues?,
        checkQuality: Boolean,
        onStore: (ModelPoint?) -> Unit,
    ) {
        if (points.isEmpty()) {
            onStore(null)
            return
        }
        // Fields that are not averaged below, such as satellite counts, base position, caster data
        // and isTiltCorrected, come from the first point.
        val avgPoint: ModelPoint = points.firstOrNull()?.copy() ?: return

        val numberOfPoints = points.size
        if (numberOfPoints > 1) {
            avgPoint.lat = points.map { (it.lat) }.average()
            avgPoint.lon = points.map { (it.lon) }.average()
            avgPoint.height = points.map { (it.height) }.average()

            // Heading uses a circular mean so that 350 and 10 average to 0, not 180.
            avgPoint.head = circularMeanDegrees(points.map { (it.head.toDouble()) })
            avgPoint.roll = points.map { (it.roll) }.average().toFloat()
            avgPoint.pitch = points.map { (it.pitch) }.average().toFloat()

            avgPoint.hdop = points.map { (it.hdop) }.average().toFloat()
            avgPoint.vdop = points.map { (it.vdop) }.average().toFloat()
            avgPoint.pdop = points.map { (it.pdop) }.average().toFloat()

            avgPoint.hrms = points.map { (it.hrms) }.average().toFloat()
            avgPoint.vrms = points.map { (it.vrms) }.average().toFloat()

            // The date comes from the last point, and age from the most frequent value.
            avgPoint.date = points.last().date

            avgPoint.age = mode(points.map { it.age })
        }
        // Values from startMeasuring replace those copied from the first point, and the result is
        // always tagged MEASURE.
        avgPoint.id = pointID
        avgPoint.name = name
        avgPoint.antHeight = antH
        avgPoint.classType = PointClass.MEASURE

        if (avgPoint.date.isEmpty())
            avgPoint.date =
                StringFormatUtils.getCurrentDateUS()

        if (attributes != null)
            avgPoint.customFields = attributes!!

        if (checkQuality)
            // Receives the number of points actually averaged.
            qualityValues?.assertValid(avgPoint, points.size)
        onStore(avgPoint)

    }

    // mean direction of angles in degrees, in the range [0, 360)
    private fun circularMeanDegrees(angles: List<Double>): Float {
        // Averages sines and cosines, and atan2 then returns a value in (-180, 180] that is
        // shifted into [0, 360). For 350 and 10, sinAvg is 0 and cosAvg is about 0.985, giving 0.
        val sinAvg = angles.map { kotlin.math.sin(Math.toRadians(it)) }.average()
        val cosAvg = angles.map { kotlin.math.cos(Math.toRadians(it)) }.average()
        val mean = Math.toDegrees(kotlin.math.atan2(sinAvg, cosAvg))
        return (if (mean < 0.0) mean + 360.0 else mean).toFloat()
    }

    // most frequent value of the list
    private fun mode(numbers: List<Int>): Int {
        // An empty list returns 0. Because the comparison is strict, the first value to reach the
        // highest count wins ties, e.g. [2, 1, 1, 2] gives 2.
        var mode = 0
        var maxCount = 0
        for (i in numbers.indices) {
            var count = 0
            for (j in numbers.indices) {
                if (numbers[j] == numbers[i]) count++
            }
            if (count > maxCount) {
                maxCount = count
                mode = numbers[i]
            }
        }
        return mode
    }

    private fun checkStandardDeviation(
        spatialId: Int,
        context: Context,
        stdMode: STDManager.STDMode,
        onStore: (List<ModelPoint>) -> Unit,
        onCancel: () -> Unit,
    ) {
        // Only one dialog at a time; a call while one is open returns without calling either
        // callback.
        if (stdDialog != null)
            return
        // The dialog only offers points with the highest navMode.
        val bestNavmodePointList =
            measurePointList.filter { point ->
                point.navMode == measurePointList.maxOf { it.navMode }
            }
        stdDialog = MeasuringSTDDialog(context,
            bestNavmodePointList,
            spatialId,
            stdMode,
            { selectedPoints ->
                onStore(selectedPoints)
                // Clearing the reference lets a later call open a new dialog; the dismiss listener
                // also clears it when the dialog is closed any other way.
                stdDialog = null
            },
            {
                onCancel()
                stdDialog = null
            })
        stdDialog?.setOnDismissListener { stdDialog = null }
        stdDialog?.show()
    }

    fun createNMEAData() {
        // NMEA output is only fed tilt-corrected positions that have a fix.
        if (currentData.lat != 0.0 && currentData.lon != 0.0 && currentData.isTiltCorrected == 1) {
            NMEAGenerator.currentData = currentData
        }
    }
}
