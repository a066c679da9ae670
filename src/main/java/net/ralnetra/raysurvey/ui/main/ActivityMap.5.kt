package net.ralnetra.raysurvey.ui.main

import android.content.Intent
import android.content.res.Configuration
import android.hardware.SensorEventListener
import android.os.Build
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.GravityCompat
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cadtools.CadToolsHandler
import net.ralnetra.raysurvey.calibration.Localization
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.CellularSignalManager
import net.ralnetra.raysurvey.manager.CorrectionIconManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.manager.stakeout.StakeoutManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.ui.device.ActivityBluetooth
import net.ralnetra.raysurvey.ui.gsm.GSMSettingActivity
import net.ralnetra.raysurvey.ui.rtk.ActRTK
import net.ralnetra.raysurvey.ui.satelliteview.ActSatellites
import net.ralnetra.raysurvey.ui.status.StatusBarManager
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.ProjectsUtil
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.StartMenu

@AndroidEntryPoint
class ActivityMap : Hilt_ActivityMap<ActivityMapBinding>(ActivityMapBinding::inflate),
    NavigationView.OnNavigationItemSelectedListener, OnFeatureSelected, Cogo.OnCogoPointCreated,
    SensorEventListener, MeasureManager.TiltState, StartMenu.ClickListener, DeviceLocation {

    private lateinit var appBarConfiguration: AppBarConfiguration

    internal lateinit var mMapManager: MapManager
    private lateinit var statusBar: StatusBarManager
    private lateinit var mStakeoutManager: StakeoutManager
    internal var mLocalization: Localization? = null
    private var mCogo: Cogo? = null
    internal lateinit var cadToolsHandler: CadToolsHandler


    private var correctionIconManager: CorrectionIconManager? = null
    private var cellularSignalManager: CellularSignalManager? = null
    private var menuItemBLT: MenuItem? = null
    private var menuItemPOS: MenuItem? = null
    private var menuItemCellularSignal: MenuItem? = null
    private var haveTiltModule: Boolean = false

    private lateinit var navController: NavController
    internal var uiUtil: MainUIUtil? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_top, menu)
        // Both managers are nullable. Their views are attached only if they exist by the time the
        // menu is inflated.
        correctionIconManager?.setView(menu.findItem(R.id.action_correction))
        // These items are kept so their icons can be updated later. They stay null until the menu
        // is created.
        menuItemBLT = menu.findItem(R.id.action_receiver_connection)
        menuItemPOS = menu.findItem(R.id.action_position_gps)
        menuItemCellularSignal = menu.findItem(R.id.action_cellular_signal)
        cellularSignalManager?.setView(menu.findItem(R.id.action_cellular_signal))
        // The satellite item uses a custom action view, which swallows taps, so its click is
        // routed back through onOptionsItemSelected by hand.
        menu.findItem(R.id.action_satellite).actionView?.setOnClickListener {
            onOptionsItemSelected(menu.findItem(R.id.action_satellite))
        }
        if (Prefs.getBoolean("auto_connect_bluetooth")) {
            val btAddress = Prefs.getString("address", "")
            // Auto-connect is started from the menu callback. When the lambda is invoked, it opens
            // ActivityBluetooth with "reconnect" set to true.
            viewModel.bluetoothService.connect(btAddress, this) {
                val i =
                    Intent(this, ActivityBluetooth::class.java).putExtra("reconnect", true)
                startActivity(i)
            }
        }
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // If a warning dialog is shown, the tap is consumed here and no action below runs.
        if (showWarningDialog(item.itemId)) return true
        when (item.itemId) {
            R.id.action_correction ->
                doCorrectionAction()

            R.id.action_receiver_connection ->
                startActivity(Intent(this, ActivityBluetooth::class.java))

            R.id.action_position_gps ->
                startActivity(Intent(this, ActRTK::class.java))
            R.id.action_satellite ->
                startActivity(Intent(this, ActSatellites::class.java))

            R.id.action_cellular_signal ->
                startActivity(Intent(this, GSMSettingActivity::class.java))

            // The home button opens the drawer rather than navigating up.
            android.R.id.home ->
                binding.drawerLayout.openDrawer(GravityCompat.START)

        }
        // Handled items still fall through to super, so the result is whatever the base class
        // returns.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Tilt mode without a tilt module is rejected before measuring starts. Cogo uses the same
     * check.
     */
    private fun startLocalizationMeasure() {
        // if tilt selected but there is no module, it's an error
        if (viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT
            && !haveTiltModule
        ) {
            toastShort(this, R.string.no_tilt_module, Toasty.Type.ERROR)
        } else viewModel.measureForLocalization()

    }

    private fun startCogoMeasure() {
        if (viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT
            && !haveTiltModule
        ) {
            toastShort(this, R.string.no_tilt_module, Toasty.Type.ERROR)
        } else viewModel.measureForCogo()
    }





    private fun Configuration.getLocaleCompat(): Locale {
        // Configuration.locales exists only from API 24 (N). Older versions fall back to the
        // single locale field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) locales[0] else locale
    }

    private fun initViews() {
        initToolbars()
        navController = findNavController(R.id.nav_host_fragment)
        // These destinations count as top level and show the drawer icon instead of an up arrow. A
        // fallback that returns false lets onSupportNavigateUp fall through to super.
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(R.id.nav_blank, R.id.nav_data, R.id.nav_setting, R.id.nav_network)
        ).setOpenableLayout(binding.drawerLayout)
            .setFallbackOnNavigateUpListener { false }
            .build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        binding.navView.setupWithNavController(navController)
        // This replaces the listener installed by setupWithNavController, so drawer clicks reach
        // this activity instead of navigating automatically.
        binding.navView.setNavigationItemSelectedListener(this)
        cadToolsHandler = CadToolsHandler(
            binding.clCadTools.root,
            viewModel.storageManager, viewModel.measureManager, this
        )
        cadToolsHandler.setActionsListener(
            object : CadToolsHandler.FabActions {
                override fun onSave(
                    points: ArrayList<ModelPoint>,
                    modelMultipoint: ModelMultipoint
                ): Boolean {
                    mMapManager.clearTempLine()
                    return true
                }

                override fun updateLines(points: ArrayList<ModelPoint>) {
                    if (points.isNotEmpty()) {
                        showToast(
                            this@ActivityMap,
                            getString(R.string.point_selected, points.last().name),
                            Toasty.Type.SUCCESS
                        )
                    } else {
                        showToast(
                            this@ActivityMap,
                            R.string.no_point_selected, Toasty.Type.WARNING
                        )
                    }
                    // The temp line is redrawn even for an empty list, so clearing the selection
                    // also clears the line.
                    mMapManager.drawTempLine(points)
                }

                override fun onExit() {
                    mMapManager.clearTempLine()
                }
            }
        )


        binding.cvProject.setOnClickListener {
            // Project info opens only when no warning dialog was shown. Both of its callbacks keep
            // the measured points.
            if (!showWarningDialog()) {
                viewModel.projectModel?.let { modelProject ->
                    ProjectsUtil.showInfoDialog(
                        projectModel = modelProject,
                        activity = this,
                        storageManager = viewModel.storageManager,
                        dataStore = viewModel.settingDataStore,
                        { _, _ -> keepMeasuredPoints() },
                        { keepMeasuredPoints() }
                    )
                }
            }
        }

    }

    private fun initToolbars() {
        setSupportActionBar(binding.toolbarTop.root)
        binding.startMenu.setMenuClickListener(this)
    }


    override fun onSupportNavigateUp(): Boolean {
        // This local lookup shadows the field of the same name.
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)


                || super.onSupportNavigateUp()
    }


    /**
     * The CAD warning applies only when requested and the tools are active. Closing continues only
     * if the callback reports true.
     */
    private fun onOperationModeClosed(isNeedShowWarning: Boolean = false) {
        if (isNeedShowWarning && cadToolsHandler.isActive()) {
            cadToolsHandler.close(
                isNeedShowWarning = true
            ) {
                if (it) {
                    doCloseAction()
                }
            }
        } else doCloseAction()

    }

    private fun doCloseAction() {
        // The last point is saved before any early return. Re-entry from the auto-measure warning
        // saves it again.
        statusBar.saveLastPoint()
        if (viewModel.isAuto) {
            // Auto measuring has to be switched off first. The callback disables it and re-runs
            // the close flow without the CAD warning.
            uiUtil?.showAutoMeasuringEnabledWarning {
                viewModel.autoMeasure(false)
                onOperationModeClosed()
            }
            // Nothing below runs while auto measuring is still on.
            return
        }

        // The combined exit is used only when stakeout and measuring are both active. Otherwise
        // the Cogo and localization menu states take priority over stakeout and measure.
        if (!mStakeoutManager.isEnabled || !viewModel.isMeasure) {
            if (binding.startMenu.getCurrentState() == StartMenu.MenuState.MEASURE_COGO) {
                change2CogoStatus()
                mCogo?.setSelectedPointFromMap(null)
            } else if (binding.startMenu.getCurrentState() == StartMenu.MenuState.MEASURE_LOCALIZATION) {
                mLocalization?.setSelectedPointFromMap(null)
                exitFromOperationMode()
            } else if (mStakeoutManager.isEnabled) {
                exitFromStakeout()
            } else if (viewModel.isMeasure) {
                exitFromMeasure()
            } else {
                // Stakeout is stopped here even though it is not enabled.
                mStakeoutManager.stop()
                exitFromOperationMode()
            }
        } else {
            exitFromStakeoutAndMeasure()
        }
    }

    private fun exitFromMeasure() {
        // Reset passes status false and Resume passes true, both without isReset. Cancel leaves
        // operation mode.
        uiUtil?.showExitFromMeasureMode(onReset = {
            viewModel.measure(status = false, isReset = false, null)
        }, onResume = {
            viewModel.measure(status = true, isReset = false, null)
        }, onCancel = {
            exitFromOperationMode()
        })
    }

    private fun exitFromStakeout() {
        uiUtil?.showExitFromStakeoutWarning {
            // Stakeout is stopped before leaving operation mode, and only after the warning is
            // confirmed.
            mStakeoutManager.stop()
            exitFromOperationMode()
        }
    }


}
