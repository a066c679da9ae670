package net.ralnetra.raysurvey.ui.main

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.telephony.TelephonyManager
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import com.google.android.material.color.MaterialColors
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.UpdateManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.ui.status.StatusBarManager
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.StartMenu
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline

@AndroidEntryPoint
class ActivityMap : Hilt_ActivityMap<ActivityMapBinding>(), OnFeatureSelected,
    Cogo.OnCogoPointCreated, SensorEventListener, DeviceLocation, MeasureManager.TiltState,
    NavigationView.OnNavigationItemSelectedListener, StartMenu.ClickListener {

    private lateinit var sensorManager: SensorManager
    private var magnetometer: Sensor? = null
    private var accelerometer: Sensor? = null
    private var paused = false


    private var numSatsUsed = 0
    lateinit var mMapManager: MapManager
    private lateinit var statusBar: StatusBarManager

    var uiUtil: MainUIUtil? = null
    private lateinit var navController: NavController


    private lateinit var updateManager: UpdateManager

    private var checkZone = false


    override fun startMenuAction(view: View) {
        binding.apply {
            // States not listed here do nothing when the start menu is pressed.
            when (startMenu.currentState) {
                StartMenu.MenuState.SURVEY -> {
                    startMeasure()
                }
                StartMenu.MenuState.STAKEOUT -> {
                    startStakeout()
                }
                StartMenu.MenuState.MEASURE_COGO -> {
                    startCogoMeasure()
                }
                StartMenu.MenuState.MEASURE_LOCALIZATION -> {
                    startLocalizationMeasure()
                }
                else -> {}
            }
        }

    }

    private fun bindViewModel() {
        val tm = baseContext.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        // This can be an empty string when no operator is registered.
        viewModel.networkType = tm.networkOperatorName
        val dm = resources.displayMetrics
        // Sent as width and height in pixels, for example "1080 * 2340".
        viewModel.setDisplaySize("${dm.widthPixels} * ${dm.heightPixels}")


        viewModel.apply {
            internetConnection.observe(this@ActivityMap) {
                if (!it) {
                    handleInternetAlert()
                }
            }

            satData.observe(this@ActivityMap) {
                satelliteChanged(it.gps, it.gal, it.glo, it.bds)
            }

            navMode.observe(this@ActivityMap) {
                navModeChanged(it)
            }
            onDeviceConnected.observe(this@ActivityMap) {
                // Set before handling the connection so the next baseline alert that passes its
                // checks gets true as its first-connect flag.
                isFirstConnect = true
                this@ActivityMap.deviceConnected()
            }
            deviceDisConnected.observe(this@ActivityMap) {
                deviceDisconnect(it)
            }

            deviceError.observe(this@ActivityMap) {
                this@ActivityMap.deviceError(it)
            }
            measureStatus.observe(this@ActivityMap) {
                measureStatusChanged(
                    it.inMeasuring,
                    it.tiltStat,
                    it.auto,
                    it.pointName,
                    it.measureMode
                )
            }
            // When automatic averaging stops, the same action as the SURVEY start-menu state runs.
            autoAverageStop.observe(this@ActivityMap) {
                startMeasure()
            }
            tiltIsDisable.observe(this@ActivityMap) {
                this@ActivityMap.tiltIsDisable()
            }
            tiltStatus.observe(this@ActivityMap) {
                tiltStatusReceived(it.isValid(), it.status)
            }
            tiltValue.observe(this@ActivityMap) {
                tiltDataReceived(it)
            }
            position.observe(this@ActivityMap) {
                statusBar.updatePosition(it.lat, it.lon, it.height)
                // The zone check runs only once more than one satellite is in use and neither
                // coordinate is exactly 0.0; other positions still reach the status bar.
                if (numSatsUsed > 1 && it.lat != 0.0 && it.lon != 0.0)
                    checkZone(it.lon, it.lat)

            }
            satelliteState.observe(this@ActivityMap) {
                statusBar.updateSatelliteState(
                    it.navMode,
                    it.ageOfDiff,
                    numSatsUsed,
                    it.numSatsTracked
                )
                // The status bar gets the count stored by the previous satellite state; the new
                // count is stored afterwards for the next update and for the zone check above.
                numSatsUsed = it.numSatsUsed
            }
            pDop.observe(this@ActivityMap) {
                statusBar.setPdop(it)
            }

            epochNumber.observe(this@ActivityMap) {
                statusBar.setEpoch(it)
            }
            sigmaData.observe(this@ActivityMap) {
                statusBar.updateSigmaData(it.hrms, it.vrms)
            }
            operationConfig.observe(this@ActivityMap) {
                operationConfigReceived(it)
            }
            operationConfigStatus.observe(this@ActivityMap) {
                operationConfigResponseReceived(it)
            }
            iroDeviceStatus.observe(this@ActivityMap) {
                deviceStatusReceived(it)
            }
            pointStore.observe(this@ActivityMap) {
                storePoint(it)
            }
            manualPointAdded.observe(this@ActivityMap) {

                // Only manual points for which pointIsExist is true are stored; the rest are
                // dropped when the list is cleared.
                viewModel.getManualPoints().forEach {
                    if (viewModel.pointIsExist(it))
                        storePoint(it)
                }
                // Clearing the list means the same points are not stored again on the next
                // notification.
                viewModel.getManualPoints().clear()
            }

            multiPointStore.observe(this@ActivityMap) {
                storeMultiPoint(it)
            }
            license.observe(this@ActivityMap) {
                licenseReceived(it)
            }
            rayCommand.observe(this@ActivityMap) {
                this@ActivityMap.rayCommand(it)
            }
            baseLine.observe(this@ActivityMap) {
                // The status bar invokes the callback when the base position changes
                statusBar.updateBasePosition(
                    it.latitude,
                    it.longitude,
                    it.height,
                    it.baseID
                ) { showBaseLineChangeAlert(it) }
            }
            config.observe(this@ActivityMap) {
                statusBar.setLoggingRate(it.rate)
            }

            resetRtk.observe(this@ActivityMap) {
                toastShort(
                    this@ActivityMap,
                    R.string.reset_rtk_successfully,
                    Toasty.Type.SUCCESS
                )
            }
        }
    }

    fun showBaseLineChangeAlert(baseline: MsgBaseline) {
        // Baselines are ignored while paused, without a valid position or without a caster
        // connection, and isFirstConnect then stays set for a later baseline.
        if (!paused && viewModel.isValidPosition() && viewModel.connectedToCaster()) {
            val baseDistance = viewModel.getBaseDistance(baseline.latitude,baseline.longitude,baseline.height)
            uiUtil?.showBaseDistance(isFirstConnect,baseDistance)
            // Cleared only after a distance is shown, so only the first shown alert after each
            // connection gets true.
            isFirstConnect = false
        }
    }

    /**
     * Set on each device connection and cleared by the first baseline alert that is shown.
     */
    private var isFirstConnect = false
    private fun handleInternetAlert() {
        if (Prefs.getBoolean("key_auto_check_internet")) {
            SoundUtils.play(this@ActivityMap, 2)
            toastLong(
                this@ActivityMap,
                R.string.please_check_your_internet_connection,
                Toasty.Type.WARNING
            )
        }
    }
    private val broadcast: BroadcastReceiver = ActivityMapBroadcast(this@ActivityMap)

    private val listener: NavController.OnDestinationChangedListener = ActivityMapDestinationListener(this)

    override fun onPause() {
        navController.removeOnDestinationChangedListener(listener)

        mMapManager.mainMapView.pause()
        super.onPause()

        // Sensors are unregistered even if they were never registered because the compass was
        // hidden.
        accelerometer?.also { mixing ->
            sensorManager.unregisterListener(
                this,
                mixing
            )
        }
        magnetometer?.also { mixing ->
            sensorManager.unregisterListener(
                this,
                mixing
            )
        }

        // While this is true, showBaseLineChangeAlert shows nothing.
        paused = true
    }


    override fun onResume() {
        super.onResume()
        LocalBroadcastManager
            .getInstance(this)
            .registerReceiver(broadcast, IntentFilter().apply {
                addAction("UPDATE-LABEL_VIEW")
                addAction("UPDATE-ZOOM_SCALE")
            })
        // Re-added on each resume because onPause removes it.
        navController.also { it.addOnDestinationChangedListener(listener) }

        // With no connected device, check for updates and show the disconnected state; otherwise
        // only mark the status bar as connected.
        if (!viewModel.deviceConnected()) {
            updateManager.checkUpdate()
            deviceDisconnect(true)
        } else
            statusBar.setConnected(true)

        statusBar.reloadInternalData(viewModel.spatialReference)

        mMapManager.mainMapView.resume()
        if (viewModel.isCadastreProject) {
            // Cadastre projects get a name prefix and swapped colors: a secondary-colored card
            // with white text instead of a white card with secondary-colored text.
            binding.tvProjectName.text = "cadastre-" + viewModel.projectName

            binding.cvProject.setCardBackgroundColor(
                MaterialColors.getColor(this, R.attr.colorSecondary, Color.BLACK)
            )
            binding.tvProjectName.setTextColor(Color.WHITE)
        } else {
            binding.tvProjectName.text = viewModel.projectName
            binding.cvProject.setCardBackgroundColor(resources.getColor(R.color.white))
            binding.tvProjectName.setTextColor(
                MaterialColors.getColor(
                    this,
                    R.attr.colorSecondary,
                    Color.BLACK
                )
            )
        }
        updateTiltVisibility()

        // The accelerometer and magnetometer are registered at game rate only while the compass is
        // shown.
        if (mMapManager.isShowCompass()) {
            accelerometer?.also { mixing ->
                sensorManager.registerListener(
                    this,
                    mixing,
                    SensorManager.SENSOR_DELAY_GAME
                )
            }
            magnetometer?.also { mixing ->
                sensorManager.registerListener(
                    this,
                    mixing,
                    SensorManager.SENSOR_DELAY_GAME
                )
            }
        }
        // Cleared last, so baseline alerts resume only after the rest of the resume steps have
        // run.
        paused = false
    }

}
