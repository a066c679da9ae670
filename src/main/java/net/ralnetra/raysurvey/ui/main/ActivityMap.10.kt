package net.ralnetra.raysurvey.ui.main

import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import androidx.lifecycle.lifecycleScope
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.StartMenu
import kotlin.math.abs

@AndroidEntryPoint
class ActivityMap : Hilt_ActivityMap<ActivityMapBinding>(), OnFeatureSelected, Cogo.OnCogoPointCreated,
    SensorEventListener,
    DeviceLocation, MeasureManager.TiltState,
    NavigationView.OnNavigationItemSelectedListener,
    StartMenu.ClickListener {
    companion object {
        private const val ALPHA = 0.05f // constant for filter
    }

    private var currentZoneId: Int = 0
    private var lastAccelerometerSet = false
    private var lastMagnetometerSet = false
    private lateinit var lastAccelerometer: FloatArray
    private lateinit var lastMagnetometer: FloatArray
    private var currentDegree: Float = 0f
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null
    private var geomagneticField: GeomagneticField? = null
    private var paused = false
    private var haveTiltModule: Boolean = false


    private var checkZone = false
    private var stopCheckZone = false
    private var lastCheckZone: Long = 0 //in milliseconds
    private var showCalibrationAlert = false
    internal var lastLat: Double = 0.0
    internal var lastLon: Double = 0.0
    private var viewMode: ViewMode? = null

    internal var uiUtil: MainUIUtil? = null
        private set

    private enum class ViewMode {
        MAP, DATA, AR, SETTINGS, NETWORK
    }

    /**
     *  Start measuring
     */
    fun startMeasure() {
        // Tilt measuring needs lastNavMode of at least 6 in HIGH quality and at least 5 in NORMAL
        // quality.
        if (viewModel.lastNavMode < 6 && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.HIGH
            && viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT
        ) {
            toastShort(this, R.string.fix_alert, Toasty.Type.ERROR)
        } else if (viewModel.lastNavMode < 5 && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.NORMAL
            && viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT
        ) {
            toastShort(this, R.string.fix_alert, Toasty.Type.ERROR)
        } else {
            checkDataViewConfig { state, pointName ->
                if (state) {
                    if (viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT && !haveTiltModule) {
                        toastShort(this, R.string.no_tilt_module, Toasty.Type.ERROR)
                    } else {
                        viewModel.measure(false, false, pointName)
                    }
                }
            }
        }
    }



    private fun checkDataViewConfig(state: (state: Boolean, pointName: String?) -> Unit) {
        // Fast path: outside the data view with no pending name, code or description, measuring
        // goes ahead with a null point name.
        if (viewMode != ViewMode.DATA && MeasureState.newPointName.isNullOrEmpty() && MeasureState.newCode.isNullOrEmpty() && MeasureState.newDescription.isNullOrEmpty()) {
            state(true, null)
        } else {
            var pointName: String? = null
            if (!MeasureState.newPointName.isNullOrEmpty()) {
                pointName = MeasureState.newPointName
                // A duplicate name aborts and keeps newPointName so it can be changed.
                if (!pointName.isNullOrEmpty() && viewModel.checkPointNameIsExist(pointName)) {
                    toastShort(this, R.string.point_name_exists_change_it, Toasty.Type.WARNING)
                    state(false, null)
                    return
                }
                MeasureState.newPointName = null
            }
            val lastMeasureAttrs = Prefs.lastMeasureAttrs
            // A pending code is persisted only if the model has a code attribute. It is cleared in
            // every branch so it is used once.
            if (viewModel.hasCodeAttribute()) {
                MeasureState.newCode?.let {
                    lastMeasureAttrs["code"] = it
                    Prefs.lastMeasureAttrs = lastMeasureAttrs
                    MeasureState.newCode = null
                }?: run {
                    MeasureState.newCode = null
                }
            } else {
                MeasureState.newCode = null
            }

            if (viewModel.hasDescriptionAttribute()) {
                MeasureState.newDescription?.let {
                    lastMeasureAttrs["description"] = it
                    Prefs.lastMeasureAttrs = lastMeasureAttrs
                    MeasureState.newDescription = null
                }?: run {
                    MeasureState.newDescription = null
                }
            } else {
                MeasureState.newDescription = null
            }

            state(true, pointName)
        }
    }

    /**
     *  Start Stakeout
     */
    fun startStakeout() {
        if (viewModel.lastNavMode < 6 && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.HIGH
            && viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT
        ) {
            toastShort(this, R.string.fix_alert, Toasty.Type.ERROR)
        } else if (viewModel.lastNavMode < 5 && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.NORMAL
            && viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT
        ) {
            toastShort(this, R.string.fix_alert, Toasty.Type.ERROR)
        } else {
            checkDataViewConfig { state, pointName ->
                if (state) {
                    if (viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT && !haveTiltModule) {
                        toastShort(this, R.string.no_tilt_module, Toasty.Type.ERROR)
                    } else {
                        // Same as startMeasure except the second argument is true.
                        viewModel.measure(false, true, pointName)
                    }
                }
            }
        }
    }




    private fun prepareQuickCode() {
        lifecycleScope.launchWhenStarted {
            viewModel.quickCodeIsActive().collect { isActive ->
                uiUtil?.setQuickCodeActive(isActive)
            }
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED || event.sensor.type == Sensor.TYPE_ACCELEROMETER_UNCALIBRATED
            || event.sensor.type == Sensor.TYPE_GYROSCOPE_UNCALIBRATED
        ) {
            // Uncalibrated sensors: ask the user to calibrate the compass once
            if (!showCalibrationAlert) {
                // Shows the alert only on the first uncalibrated event, and that one event is
                // dropped. Later events are processed normally.
                showCalibrationAlert = true
                uiUtil?.showCompassAlert()
                return
            }
        }
        if (event.sensor == accelerometer) {
            // lastAccelerometer and lastMagnetometer are lateinit and must be assigned before the
            // first sensor event, or this access throws.
            lowPass(event.values, lastAccelerometer)
            lastAccelerometerSet = true

        } else if (event.sensor == magnetometer) {
            lowPass(event.values, lastMagnetometer)
            lastMagnetometerSet = true
        }

        // Heading needs both filtered vectors, so nothing is computed until each sensor has
        // reported at least once.
        if (lastAccelerometerSet && lastMagnetometerSet) {
            val r = FloatArray(9)
            // getRotationMatrix returns false for unusable input such as free fall, and that event
            // is then skipped.
            if (SensorManager.getRotationMatrix(r, null, lastAccelerometer, lastMagnetometer)) {
                val orientation = FloatArray(3)
                SensorManager.getOrientation(r, orientation)
                // Radians become degrees, and +360 then %360 maps them into [0, 360). For example,
                // -90° becomes 270°.
                var azimuth = ((Math.toDegrees(orientation[0].toDouble()) + 360).toFloat() % 360)
                geomagneticField?.let { azimuth += it.declination }
                // Adding a negative declination can push the azimuth below zero, so it is wrapped
                // back up.
                if (azimuth < 0) {
                    azimuth += 360
                }

                if (abs((currentDegree - azimuth)) > 1.0f) {
                    // The view turns by the negated azimuth around its own centre, so it
                    // counter-rotates against the device heading.
                    val rotate = RotateAnimation(
                        currentDegree,
                        -azimuth,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                    )

                    rotate.duration = 1000
                    // Keeps the final angle after the animation ends; otherwise the view would
                    // snap back.
                    rotate.fillAfter = true
                    binding.map.compassView.visibility = View.VISIBLE
                    binding.map.compassView.startAnimation(rotate)
                    // The end angle of this animation is stored as the start angle of the next
                    // one, so rotations chain without jumping.
                    currentDegree = -azimuth


                }
            }
        }

    }

    /**
     * @see android.hardware.SensorEventListener.onSensorChanged
     * @param input : Input data sampled from sensor
     * @param output : filtered data, updated in place
     */
    private fun lowPass(input: FloatArray, output: FloatArray) {
        val size = input.size
        var i = 0
        while (i < size) {
            // Exponential low-pass filter. Each sample moves the stored value 5% of the way toward
            // the new reading, which smooths jitter but makes the compass lag. For example, stored
            // 0 and input 10 give 0.5. output must be at least as long as input.
            output[i] += ALPHA * (input[i] - output[i])
            i++
        }
    }

    override fun onLocationChanged(location: Location) {
        if (stopCheckZone) {
            return
        }

        // Zone checks run only while not connected and with accuracy under 31 m. A fix with either
        // coordinate exactly 0 is ignored.
        if (!viewModel.isConnected && location.hasAccuracy() && location.accuracy < 31.0f && !(location.latitude == 0.0 || location.longitude == 0.0))
            checkZone(location.longitude, location.latitude)

        if (stopCheckZone) {
            return
        }
        // Rebuilt on every accepted fix. Its declination corrects the compass azimuth in
        // onSensorChanged.
        geomagneticField = GeomagneticField(
            location.latitude.toFloat(),
            location.longitude.toFloat(),
            location.altitude.toFloat(),
            System.currentTimeMillis()
        )
    }

    private fun checkZone(lon: Double, lat: Double) {
        if (stopCheckZone) {
            return
        }
        if (lon == 0.0 && lat == 0.0) {
            return
        }
        lastLat = lat
        lastLon = lon

        // Check again at most every 20 seconds
        if (!paused && checkZone &&
            System.currentTimeMillis() - lastCheckZone > 20000L
        ) {
            currentZoneId = UTMZone.findIdByUTM(lat, lon)
            val mapZone = UTMZone.findIdByWKId(viewModel.spatialReference)
            if (mapZone != currentZoneId) {
                // Cleared before the alert so later fixes raise no further alerts until the
                // callback restores the flag and timestamp.
                this.checkZone = false
                if (!stopCheckZone) {
                    uiUtil?.showCheckZoneAlert(currentZoneId, lat) { lastCheckZone, checkZone ->
                        this.checkZone = checkZone
                        this.lastCheckZone = lastCheckZone

                    }

                }

            }
        }

    }


}
