/*
 * Runs the map screen of the survey app and routes events from the map, the Bluetooth receiver,
 * coordinate geometry (Cogo), localization and the phone's own sensors into one activity. A map
 * tap is sent to whichever workflow is waiting for a point, and a finished Cogo point is stored
 * and cleared. Quick code buttons start a measure or a stakeout, depending on toolboxMode.
 * Smoothed accelerometer and magnetometer readings turn the compass image toward true north, using
 * a declination from the last location fix. Location fixes also check whether the device has left
 * the UTM zone of the current spatial reference, at most once per 20-second window.
 */
package net.ralnetra.raysurvey.activities

import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.content.Intent
import android.view.animation.Animation
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemImage
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.bluetooth.OnIroTrackingChanged
import net.ralnetra.raysurvey.calibration.Localization
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.OnMeasureStatusChanged
import net.ralnetra.raysurvey.photo.PhotoUtil
import net.ralnetra.raysurvey.quickcode.QuickCodeAdapter
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.Callback
import net.ralnetra.raysurvey.utils.FabHandler
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.cogo.Cogo
import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.MsgTilt
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import timber.log.Timber
import kotlin.math.abs

class ActivityMap : AppCompatActivity(), OnIroTrackingChanged, OnBluetoothConnectionChanged,
    OnMeasureStatusChanged,
    OnTiltMessageReceived, OnFeatureStored, OnLicenseMessageReceived,
    OnIroStatusReceived, OnIroPositionDataReceived, OnFeatureSelected,
    Cogo.OnCogoPointCreated, SensorEventListener,
    DeviceLocation, OnIroJsonResponseReceived, MeasureManager.TiltState {
    internal lateinit var binding: ActivityMapBinding
    private lateinit var fabHandler: FabHandler
    private lateinit var compassView: ImageView
    internal lateinit var mAppManager: ApplicationManager
    internal lateinit var mMapManager: MapManager
    private var mCogo: Cogo? = null
    internal var mLocalization: Localization? = null
    /**
     * Gates tilt measuring: startMeasure and startStakeout refuse TILT mode while this is false.
     */
    private var haveTiltModule = false
    private var paused = false
    /**
     * Compared with the zone found from the device position; a different zone ID raises the
     * fix-zone dialog.
     */
    internal var currentSpatialReference = 0
    /**
     * Chooses what a quick code tap does: only MEASURE and STAKEOUT react, and every other mode
     * ignores the tap.
     */
    internal var toolboxMode = ToolboxMode.NONE
    /**
     * Low-pass filtered sensor vectors; these arrays keep filter state between events, so they are
     * updated in place and never replaced.
     */
    private val lastAccelerometer = FloatArray(3)
    private val lastMagnetometer = FloatArray(3)
    /**
     * Both flags must be true before a rotation matrix is built, so no heading is computed until
     * each sensor has reported at least once.
     */
    private var lastAccelerometerSet = false
    private var lastMagnetometerSet = false
    /**
     * Holds the negated heading the compass animation last ended at, because the image is rotated
     * the opposite way to the heading.
     */
    private var currentDegree = 0f
    private var magnetometer: Sensor? = null
    private var accelerometer: Sensor? = null
    /**
     * Stays null until the first location fix, so no declination correction is applied before
     * then.
     */
    private var geomagneticField: GeomagneticField? = null

    internal var lastLon = 0.0
    internal var lastLat = 0.0

    /**
     * Time of the last zone check window; checkZone only acts once more than 20000 ms have passed
     * since this value.
     */
    internal var lastCheckZone = System.currentTimeMillis()

    private var quickCodeAdapter: QuickCodeAdapter? = null
    private var showCalibrationAlert = false

    enum class ToolboxMode {
        NONE, MEASURE, COGO, STAKEOUT, COGO_MEASURE, LOCALIZATION_MEASURE
    }

    internal fun callSupporter() {
        // Builds a view intent with a tel URI, which the system opens in a dialer with the support
        // number filled in.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("tel:5550100")
        startActivity(intent)
    }

    override fun onFeatureSelected(
        points: ArrayList<Long>,
        polylines: ArrayList<Long>,
        polygons: ArrayList<Long>
    ) {
        val showSelectionFeaturesHelper = ShowSelectionFeaturesHelper(mMapManager)
        // Order sets priority: a Cogo waiting for a map point comes first, then localization, then
        // an active FAB workflow. Only when none of them is waiting does a tap open the normal
        // feature handling, which can start a photo capture for the chosen feature.
        if (mCogo?.needMapPoint() == true) {
            showSelectionFeaturesHelper.showDialogPointSelection(this, points, Callback {
                mCogo?.setSelectedPointFromMap(it as ModelPoint)
            })
        } else if (mLocalization?.needMapPoint() == true) {
            showSelectionFeaturesHelper.showDialogPointSelection(this, points, Callback {
                mLocalization?.setSelectedPointFromMap(it as ModelPoint)
            })
        } else if (fabHandler.isActive()) {
            showSelectionFeaturesHelper.showDialogPointSelection(this, points, Callback {
                fabHandler.addPoint(it as ModelPoint)
            })

        } else showSelectionFeaturesHelper.handleFeatureSelection(
            this,
            points,
            polylines,
            polygons
        ) { fid, isPoint ->
            PhotoUtil.dispatchTakePictureIntent(this, fid, isPoint)
        }
    }

    override fun onCogoPointCreated(point: ModelPoint?) {
        // A null result means Cogo produced no point, which is reported as an error without
        // touching storage.
        if (point == null) {
            GeneralMessages.showToast(
                this,
                R.string.cogo_result_is_null,
                Toasty.Type.ERROR
            )
        } else {
            // Only a point that storage accepts goes on to onStorePoint; a failed store becomes an
            // internal error naming the point.
            if (StorageManager.getInstance()?.storePoint(point) == true) {
                onStorePoint(point)
            } else {
                GeneralMessages.showInternalErrorMsg(
                    this, Exception(
                        getString(
                            R.string.can_not_store_cogo_point,
                            point.name
                        )
                    )
                )
            }
        }
        // Cleared on every outcome, so each Cogo session creates at most one point and a new one
        // must be started afterwards.
        mCogo = null
    }

    override fun requestCogoMeasure() {
        enterCogoMeasureMode()
    }

    private fun requestTiltStatus() {
        // Each of these request helpers sends one message over the shared Bluetooth service. Any
        // exception from the send is logged and shown to the user, and the activity carries on.
        try {
            MyBluetoothService.getInstance().writeData(
                MsgTilt.makeReqStatus(),
                5
            )
        } catch (e: Exception) {
            Timber.e(e)
            GeneralMessages.showInternalErrorMsg(this, e)
        }
    }

    private fun requestLicenseStatus() {
        try {
            MyBluetoothService.getInstance().writeData(
                MsgLicense.createLicenseRequest(),
                10
            )
        } catch (e: Exception) {
            Timber.e(e)
            GeneralMessages.showInternalErrorMsg(this, e)
        }
    }

    private fun requestDeviceSoftwareVersion() {
        try {
            MyBluetoothService.getInstance().writeData(
                "get version".toByteArray(),
                2
            )
        } catch (e: Exception) {
            Timber.e(e)
            GeneralMessages.showInternalErrorMsg(this, e)
        }
    }

    private fun startMeasure() {
        // TILT mode needs the tilt module, so without it only a warning is shown and no
        // measurement starts.
        if (mAppManager.measureManager?.config?.measureMode == MeasuringConfigs.MeasureMode.TILT
            && !haveTiltModule
        ) {

            GeneralMessages.toastShort(
                this,
                R.string.no_tilt_module,
                Toasty.Type.WARNING
            )
        } else {
            // Both start paths call measure with the same first argument; measuring passes false
            // as the second argument, while stakeout passes true.
            mAppManager.measureManager?.measure(false, false)
            // Keeps the display awake while a measurement runs.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun startStakeout() {
        if (mAppManager.measureManager?.config?.measureMode == MeasuringConfigs.MeasureMode.TILT
            && !haveTiltModule
        ) {

            GeneralMessages.toastShort(
                this,
                R.string.no_tilt_module,
                Toasty.Type.WARNING
            )
        } else {
            mAppManager.measureManager?.measure(false, true)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // Shows the quick code buttons of the active group, or hides the view when quick codes are off
    private fun prepareQuickCode() {
        if (Prefs.getBoolean("quick_code_active", false)) {
            binding.quickCodeView.visibility = View.VISIBLE
            StorageManager.getInstance()?.findActiveQuickCodeGroup()?.let { activeQCG ->
                StorageManager.getInstance()?.getAllActiveByGroupId(activeQCG.id)?.let { listQC ->
                    if (listQC.isNotEmpty()) {
                        // Lists of fewer than 10 codes use a vertical three-column grid, so 9
                        // codes make 3 rows. Longer lists scroll sideways in three rows. An empty
                        // list leaves the view visible with no new adapter.
                        if (listQC.size < 10) {
                            binding.quickCodeView.layoutManager =
                                GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
                        } else binding.quickCodeView.layoutManager =
                            GridLayoutManager(this, 3, GridLayoutManager.HORIZONTAL, false)
                        // A tapped code is set on the measure manager before measuring starts, so
                        // the new point gets that code.
                        quickCodeAdapter = QuickCodeAdapter(listQC) {
                            if (toolboxMode == ToolboxMode.MEASURE) {
                                mAppManager.measureManager?.setQuickCode(it)
                                startMeasure()
                            } else if (toolboxMode == ToolboxMode.STAKEOUT) {
                                mAppManager.measureManager?.setQuickCode(it)
                                startStakeout()
                            }
                        }
                        binding.quickCodeView.adapter = quickCodeAdapter
                    }
                }
            }
        } else {
            binding.quickCodeView.visibility = View.GONE
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        // When any uncalibrated magnetic, accelerometer or gyroscope event arrives, a one-time
        // calibration dialog opens. That event is then dropped instead of being filtered. The
        // alert flag is never reset in this code, so later uncalibrated events fall through to the
        // checks below.
        if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED || event.sensor.type == Sensor.TYPE_ACCELEROMETER_UNCALIBRATED
            || event.sensor.type == Sensor.TYPE_GYROSCOPE_UNCALIBRATED){
            if (!showCalibrationAlert) {
                showCalibrationAlert = true
                val compassCalibrationDialog = CustomDialog(this, R.string.compass_calibration)
                compassCalibrationDialog.addItem(ItemTextView(getString(R.string.your_device_need_calibrate)))
                compassCalibrationDialog.addItem(ItemImage(R.drawable.calibrate_phone))
                compassCalibrationDialog.addItem(ItemButtons(getString(R.string.ok), View.OnClickListener {
                    // Pressing OK also turns off the compass accuracy preference.
                    Prefs.putBoolean(Prefs.KEY_IMPORVE_COMPASS_ACCURACY,false)
                    compassCalibrationDialog.close()
                }))
                compassCalibrationDialog.show()
                return
            }
        }
        if (event.sensor == accelerometer) {
            lowPass(event.values, lastAccelerometer)
            lastAccelerometerSet = true
        } else if (event.sensor == magnetometer) {
            lowPass(event.values, lastMagnetometer)
            lastMagnetometerSet = true
        }
        if (lastAccelerometerSet && lastMagnetometerSet) {
            val rotationMatrix = FloatArray(9)
            // getRotationMatrix returns false when the readings cannot give an orientation, for
            // example during free fall, and the compass then stays unchanged.
            if (SensorManager.getRotationMatrix(
                    rotationMatrix,
                    null,
                    lastAccelerometer,
                    lastMagnetometer
                )
            ) {
                val orientation = FloatArray(3)
                SensorManager.getOrientation(rotationMatrix, orientation)
                // Azimuth arrives in radians from -π to π; adding 360 and taking mod 360 maps it
                // to 0–360, so -90° becomes 270°.
                var degree = (Math.toDegrees(orientation[0].toDouble()) + 360).toFloat() % 360
                // Adding declination turns magnetic north into true north. Only negative results
                // are wrapped: 1° plus a declination of -3° gives -2°, which becomes 358°.
                geomagneticField?.let {
                    degree += it.declination
                }
                if (degree < 0) {
                    degree += 360;
                }
                // currentDegree holds the previous heading negated, so this sum is the change in
                // heading. With currentDegree -10 and a new heading of 10.5, the sum is 0.5 and
                // the image does not move, which avoids jitter.
                if (abs(currentDegree + degree) > 1) {
                    // create a rotation animation (reverse turn degree degrees)
                    val ra = RotateAnimation(
                        currentDegree,
                        -degree,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                    )
                    ra.duration = 1000
                    // keep the end state after the animation finishes
                    ra.fillAfter = true
                    compassView.visibility = View.VISIBLE
                    compassView.startAnimation(ra)

                    // Stores the end angle so the next animation starts where this one stopped.
                    currentDegree = -degree
                }
            }
        }
    }

    /**
     * Exponential smoothing with factor 0.05: each reading moves the stored value 5% of the way
     * toward the input, so from 0 with an input of 10 the stored value becomes 0.5.
     */
    private fun lowPass(input: FloatArray, output: FloatArray) {
        for (i in input.indices) {
            output[i] = output[i] + 0.05f * (input[i] - output[i])
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onLocationChanged(location: Location) {
        // The phone's own location is used for zone checks only when the measure manager reports
        // no connection; a null manager skips the check.
        if (mAppManager.measureManager?.isConnectted() == false) {
            // Only fixes with a reported accuracy under 31 and non-zero coordinates are used,
            // which rejects empty or rough fixes.
            if (location.hasAccuracy() && location.accuracy < 31 && location.latitude != 0.0
                && location.longitude != 0.0
            ) {
                checkZone(location.longitude, location.latitude)
            }
        }
        // Refreshed on every fix whatever its quality, so the compass declination follows the
        // latest position.
        geomagneticField = GeomagneticField(
            location.latitude.toFloat(), location.longitude.toFloat(),
            location.altitude.toFloat(),
            System.currentTimeMillis()
        )
    }

    /**
     * Cleared once a zone mismatch dialog opens, so the dialog cannot stack up; while it is false,
     * no more zone checks run.
     */
    internal var checkZone = true
    private var currentZoneId = 0
    private fun checkZone(lon: Double, lat: Double) {
        // The last position is saved even when the check itself is skipped.
        lastLat = lat
        lastLon = lon
        // Skipped while paused, when checks are off, or within 20000 ms of lastCheckZone.
        if (!paused && checkZone && System.currentTimeMillis() - lastCheckZone > 20000) {
            currentZoneId = UTMZone.findIdByUTM(lat, lon)
            // Both the position and the spatial reference are turned into zone IDs so they can be
            // compared directly.
            if (UTMZone.findIdByWKId(currentSpatialReference) != currentZoneId) {
                checkZone = false
                val fixZoneDialog = CustomDialog(this, R.string.fix_zone)
                fixZoneDialog.addItem(ItemTextView(getString(R.string.fix_zone_alert)))
                fixZoneDialog.addItem(
                    ItemTextView(
                        "${
                            String.format(
                                getString(R.string.current_zone),
                                UTMZone.findZoneById(currentZoneId)
                            )
                        }${if (lat < 0) "S" else "N"}"
                    )
                )
                val cbDontShowAgain = ItemCheckBox(getString(R.string.dont_show_again), false)
                fixZoneDialog.addItem(cbDontShowAgain)
                fixZoneDialog.addItem(
                    ItemButtons(
                        getString(R.string.ok),
                        View.OnClickListener {
                            fixZoneDialog.close()
                        }
                    )
                )
                // Not cancelable, so the dialog can only be closed with the OK button.
                fixZoneDialog.setCancelable(false)
                fixZoneDialog.show()
            }
        }
    }
}
