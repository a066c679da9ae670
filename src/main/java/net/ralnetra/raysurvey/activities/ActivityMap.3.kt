/*
 * Routes the map screen's toolbar and menu selections to other screens, dialogs,
 * coordinate-geometry (cogo) tools, measuring and stakeout, and wires up the floating buttons used
 * while picking points for a line or polygon. Values kept on the activity (last
 * latitude/longitude, device license text, current zone id, tilt-module flag) are forwarded as
 * intent extras or used to decide whether a measurement may start. The lateinit managers and view
 * binding must be assigned before the menu handler or initViews runs. The Configuration extension
 * gives one way to read the current locale on all API levels.
 */
package net.ralnetra.raysurvey.activities

import android.content.Intent
import android.content.res.Configuration
import android.hardware.SensorEventListener
import android.os.Build
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yariksoffice.lingver.Lingver
import java.util.Locale
import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.bluetooth.OnIroTrackingChanged
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.OnMeasureStatusChanged
import net.ralnetra.raysurvey.manager.stakeout.StakeoutManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.FabHandler
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.LocaleHelper
import net.ralnetra.raysurvey.utils.cogo.Cogo
import net.ralnetra.raysurvey.utils.cogo.CogoExtend
import net.ralnetra.raysurvey.utils.cogo.CogoIntersectionDistance
import net.ralnetra.raysurvey.utils.cogo.CogoIntersectionPoints
import net.ralnetra.raysurvey.utils.cogo.CogoOffset
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived

/**
 * Implements many listener interfaces so the activity itself can be handed to collaborators as a
 * callback; the cogo tools, for example, receive it both as their context and as their
 * point-created listener.
 */
class ActivityMap : AppCompatActivity(), OnIroTrackingChanged, OnBluetoothConnectionChanged,
    OnMeasureStatusChanged, OnTiltMessageReceived, OnFeatureStored, OnLicenseMessageReceived,
    OnIroStatusReceived, OnIroPositionDataReceived, OnFeatureSelected, Cogo.OnCogoPointCreated,
    SensorEventListener, DeviceLocation, OnIroJsonResponseReceived, MeasureManager.TiltState {

    companion object

    lateinit var mAppManager: ApplicationManager
    private lateinit var mMapManager: MapManager
    internal lateinit var binding: ActivityMapBinding
    private lateinit var compassView: android.widget.ImageView
    /**
     * Starts at 0.0 and, together with lastLon, is sent unchanged as the "last_lat"/"last_lon"
     * extras when the correction screen opens.
     */
    internal var lastLat: Double = 0.0
    internal var lastLon: Double = 0.0
    /**
     * Holds only the most recently chosen cogo tool; picking another cogo menu item replaces the
     * reference.
     */
    private var mCogo: Cogo? = null
    /**
     * Empty until filled elsewhere; forwarded as "license_info" to the correction screen.
     */
    internal var deviceLicenseInfo = ""
    private lateinit var fabHandler: FabHandler
    internal lateinit var mStakeoutManager: StakeoutManager
    /**
     * Sent as the "ZONE" extra from both the project menu item and the project card, so both
     * routes open the project screen with the same zone.
     */
    private var currentZoneId: Int = 0
    /**
     * Defaults to false; while false, localization and cogo measurements in TILT mode are refused
     * with a warning toast.
     */
    private var haveTiltModule: Boolean = false

    /**
     * If showWarningDialog returns true, nothing else runs for this item. Every other path,
     * including ids that match no branch, also returns true, so this handler consumes all menu
     * events and never passes them on.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (showWarningDialog(item.itemId)) return true

        when (item.itemId) {
            R.id.menu_top_exit -> showExitDialog()
            R.id.menu_top_help -> startActivity(Intent(this, HelpActivity::class.java))
            R.id.menu_top_map -> {
                // The progress bar stays visible until the map-settings callback has applied the
                // offline-mode flag, and is hidden only after that.
                binding.progressBar.visibility = View.VISIBLE
                mMapManager.appOptions.showMapSettings(
                    this@ActivityMap
                ) { isShowingInOfflineMode ->
                    isShowingInOfflineModeChanged(isShowingInOfflineMode)
                    binding.progressBar.visibility = View.GONE
                }
            }
            R.id.menu_top_tilt -> startActivity(Intent(this, ActSettingTilt::class.java))
            // The chosen language is persisted first; only if LocaleHelper resolves it is the
            // locale applied through Lingver and the restart warning shown, so an unresolved
            // language is saved but not applied.
            R.id.menu_top_voice -> mMapManager.appOptions.showVoiceSettings(this) { language ->
                // save the selected language to preferences
                LocaleHelper.persist(language)
                val langInfo = LocaleHelper.getLanguage(language)

                if (langInfo != null) {
                    Lingver.getInstance()
                        .setLocale(this@ActivityMap, langInfo.value, langInfo.country)
                    GeneralMessages.toastLong(
                        this@ActivityMap, R.string.for_change_language_restart_app,
                        Toasty.Type.WARNING
                    )
                }
            }
            R.id.menu_top_import -> showImportDialog()
            R.id.menu_top_about -> startActivity(Intent(this, ActAbout::class.java))
            R.id.menu_top_project -> {
                val intent = Intent(this@ActivityMap, ActProject::class.java)
                intent.putExtra("ZONE", currentZoneId)
                // Request code 0 marks the project screen; the data lists below use 2, so returned
                // results can be told apart.
                startActivityForResult(intent, 0)
            }
            R.id.menu_item_change -> showChangeToRoverDialog()
            R.id.action_receiver_connection -> startActivity(
                Intent(this, ActivityBluetooth::class.java)
            )
            R.id.action_position_gps -> startActivity(Intent(this, ActRTK::class.java))
            R.id.action_satellite -> startActivity(Intent(this, ActSatellites::class.java))
            // Because of short-circuit evaluation, getInstance is only called once hasInstance is
            // true; without a connected device only a warning toast appears.
            R.id.action_correction -> if (MyBluetoothService.hasInstance() && MyBluetoothService.getInstance().isConnected) {
                val intent = Intent(
                    this,
                    ActivityNtrip::class.java
                )
                intent.putExtra("last_lat", lastLat)
                intent.putExtra("last_lon", lastLon)
                intent.putExtra("license_info", deviceLicenseInfo)
                startActivity(intent)
            } else {
                GeneralMessages.toastShort(
                    this, R.string.first_connect_to_device,
                    Toasty.Type.WARNING
                )
            }
            R.id.setting_oper -> startActivity(Intent(this, ActSettingOperation::class.java))
            R.id.setting_radio -> startActivity(Intent(this, ActSettingRadio::class.java))
            R.id.setting_log -> startActivity(Intent(this, ActSettingLog::class.java))
            R.id.setting_satellite -> startActivity(Intent(this, ActSettingSatellite::class.java))
            R.id.setting_reset -> showOemResetDialog()
            // Each cogo choice builds a new tool, passing this activity twice: as context and as
            // the point-created listener.
            R.id.cogo_intersection_distance -> mCogo =
                CogoIntersectionDistance(this, this)
            R.id.cogo_intersection_points -> mCogo =
                CogoIntersectionPoints(this, this)
            R.id.cogo_offset -> mCogo = CogoOffset(this, this)
            R.id.cogo_extend -> mCogo = CogoExtend(this, this)
            R.id.startStakeout -> mStakeoutManager.start()

            // The argument selects the shape: true for a line here, false for a polygon below. If
            // measureManager is null, the safe call makes the item do nothing.
            R.id.measureLine -> ApplicationManager.measureManager?.measureMultipoint(true)

            R.id.measurePolygon -> ApplicationManager.measureManager?.measureMultipoint(false)

            R.id.menuMeasureAction -> startMeasure()
            R.id.localizationMeasureAction -> {
                val measureMode = ApplicationManager.measureManager?.config?.measureMode
                // Blocks only the case of TILT mode with no tilt module. If the manager or its
                // config is null, measureMode is null, the check passes, and the safe call below
                // then does nothing.
                if (measureMode == MeasuringConfigs.MeasureMode.TILT && !haveTiltModule) {
                    GeneralMessages.toastShort(
                        this, R.string.no_tilt_module,
                        Toasty.Type.WARNING
                    )
                } else {
                    ApplicationManager.measureManager?.measureForLocalization()
                }
            }

            R.id.stakeoutMeasureAction -> startStakeout()
            R.id.data_list_point, R.id.data_list_polygon,
            R.id.data_list_polyline -> {
                // The selected item id is passed as "id", so one data screen serves the point,
                // polygon and polyline lists.
                val intent = Intent(this@ActivityMap, ActData::class.java)
                    .putExtra("id", item.itemId)
                startActivityForResult(intent, 2)
            }
            R.id.menuitem_measure -> enterMeasureMode()
            R.id.cogoMeasureAction -> {
                val measureMode = ApplicationManager.measureManager?.config?.measureMode
                if (measureMode == MeasuringConfigs.MeasureMode.TILT && !haveTiltModule) {
                    GeneralMessages.toastShort(
                        this, R.string.no_tilt_module,
                        Toasty.Type.WARNING
                    )
                } else {
                    ApplicationManager.measureManager?.measureForCogo()
                }
            }
            R.id.menuitem_cogo -> enterCogoMode()
            R.id.menuitem_stakeout -> enterStakeoutMode()
            R.id.autoMeasure ->
                ApplicationManager.measureManager?.autoMeasure()
            R.id.data_list_files -> {
                startActivity(Intent(this, ActivityLogFiles::class.java))
            }
        }

        return true
    }

    /**
     * On API 24 and later the first entry of the locale list is used; older versions fall back to
     * the deprecated single locale field, which the suppression covers.
     */
    private fun Configuration.getLocaleCompat(): Locale {
        @Suppress("DEPRECATION")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locales[0]
        else
            locale
    }

    /**
     * Needs binding and mMapManager to be assigned already, since the FAB views come from the
     * binding root and the callbacks draw through the map manager.
     */
    private fun initViews() {
        val fabsLayoutParent = binding.root.findViewById<View>(R.id.multiPointOptions)
        val fabBack = binding.root.findViewById<FloatingActionButton>(R.id.fab_back)
        val fabStop = binding.root.findViewById<FloatingActionButton>(R.id.fab_discard)
        val fabSave = binding.root.findViewById<FloatingActionButton>(R.id.fab_save)
        fabHandler = FabHandler(fabsLayoutParent, fabBack, fabStop, fabSave)
        fabHandler.setActionsListener(object : FabHandler.FabActions {
            // Saving only clears the temporary line and reports success by returning true.
            override fun onSave(points: ArrayList<ModelPoint>, mmp: ModelMultipoint): Boolean {
                mMapManager.clearTempLine()
                return true
            }

            // One point gives a success toast with its name and zero points give a warning, while
            // two or more give no toast. The temporary line is redrawn from the list in every
            // case, including when it is empty.
            override fun updateLines(points: java.util.ArrayList<ModelPoint>) {
                if (points.size == 1) {
                    GeneralMessages.showToast(
                        this@ActivityMap,
                        getString(R.string.point_selected, points[0].name),
                        Toasty.Type.SUCCESS
                    )
                } else if (points.size == 0) {
                    GeneralMessages.showToast(
                        this@ActivityMap, R.string.no_point_selected,
                        Toasty.Type.WARNING
                    )
                }
                mMapManager.drawTempLine(points)
            }

            // Leaving the point-picking mode removes the temporary line, just as saving does.
            override fun onExit() {
                mMapManager.clearTempLine()
            }
        })
        initToolbars()

        // Opens the project screen the same way as the project menu item: same "ZONE" extra and
        // request code 0.
        binding.cvProject.setOnClickListener {
            val intent = Intent(this@ActivityMap, ActProject::class.java)
            intent.putExtra("ZONE", currentZoneId)
            startActivityForResult(intent, 0)
        }

        // The compass view is looked up inside the map view, not the binding root, so it must be a
        // child of the map layout.
        compassView = binding.map.findViewById(R.id.compass_view)
    }

}
