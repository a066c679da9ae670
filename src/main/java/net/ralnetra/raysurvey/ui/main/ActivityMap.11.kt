package net.ralnetra.raysurvey.ui.main

import android.content.Intent
import android.hardware.SensorEventListener
import android.view.MenuItem
import androidx.annotation.IdRes
import androidx.core.view.GravityCompat
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.cogo.CogoAngleTwoLines
import net.ralnetra.raysurvey.cogo.CogoCoordinateInverse
import net.ralnetra.raysurvey.cogo.CogoCoordinatePositive
import net.ralnetra.raysurvey.cogo.CogoExtend
import net.ralnetra.raysurvey.cogo.CogoIntersectionAngle
import net.ralnetra.raysurvey.cogo.CogoIntersectionDistance
import net.ralnetra.raysurvey.cogo.CogoIntersectionPoints
import net.ralnetra.raysurvey.cogo.CogoOffset
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.stakeout.StakeoutManager
import net.ralnetra.raysurvey.ui.about.ActAbout
import net.ralnetra.raysurvey.ui.dialogs.cogo.CogoDialogFragment
import net.ralnetra.raysurvey.ui.dialogs.cogo.CogoDialogFragment.CogoType
import net.ralnetra.raysurvey.ui.help.HelpActivity
import net.ralnetra.raysurvey.ui.operation.ActSettingOperation
import net.ralnetra.raysurvey.ui.radio.ActSettingRadio
import net.ralnetra.raysurvey.utils.toIntOrZero
import net.ralnetra.raysurvey.views.StartMenu
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import timber.log.Timber

@AndroidEntryPoint
class ActivityMap :
    BaseActivityMap<ActivityMapBinding>(),
    OnFeatureSelected,
    Cogo.OnCogoPointCreated,
    SensorEventListener,
    DeviceLocation,
    MeasureManager.TiltState,
    NavigationView.OnNavigationItemSelectedListener,
    StartMenu.ClickListener {
  var uiUtil: MainUIUtil? = null

  private var cogoDialogFragment: CogoDialogFragment? = null

  private var mCogo: Cogo? = null
  private lateinit var mStakeoutManager: StakeoutManager

  private lateinit var navController: NavController

  private var operationConfig: OperationConfig? = null

  private fun rayCommand(cmdResponse: RayCmdResponse) {
    if (cmdResponse.reqType == RayRequestType.GET &&
        cmdResponse.cmdType == RayCommandType.VERSION &&
        checkIroVersion
    ) {
      try {
        val version = cmdResponse.jsonObject?.getJSONObject("version")?.getString("vray")
        // True when the device firmware version is below 5.3.1
        val minVersion =
          version
            ?.split(*charArrayOf())
            ?.get(0)
            ?.split(*charArrayOf())
            ?.map(String::toIntOrZero)
            ?.takeIf { it.size == 3 }
            ?.let {
              it[0] * 100 + it[1] * 10 + it[2] < 531
            }
            ?: false
        if (minVersion) {
          uiUtil?.showUpdateFirmwareWarning(cmdResponse.jsonObject?.getJSONObject("version")?.getString("vray") ?: "") {
            checkIroVersion = it
          }
        }
      } catch (e: Exception) {
        Timber.e(e)
      }
    } else {
      Timber.w("Invalid response:$cmdResponse")
    }
  }

  override fun onTiltStateChangeConfig(haveTilt: Boolean) {
    if (!haveTilt) {
      setMeasureButtonIcon(false, viewModel.measuringConfig.measureMode)
    }
  }

  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    if (showWarningDialog(item.itemId)) {
      return false
    }
    when (item.itemId) {
      R.id.menu_top_about -> {
        val intent = Intent(this, ActAbout::class.java)
        startActivity(intent)
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return false
      }
      R.id.menu_top_help -> {
        val intent = Intent(this, HelpActivity::class.java)
        startActivity(intent)
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return false
      }
      R.id.nav_blank -> {
        navigateTo(R.id.nav_blank)
      }
      R.id.nav_data -> {
        navigateTo(R.id.nav_data)
      }
      R.id.nav_network -> {
        navigateTo(R.id.nav_network)
      }
      R.id.nav_setting -> {
        navigateTo(R.id.nav_setting)
      }
      else -> {}
    }
    binding.drawerLayout.closeDrawer(GravityCompat.START)
    return true
  }

  // Returns to the destination if it is already on the back stack, otherwise navigates to it
  private fun navigateTo(@IdRes navId: Int) {
    if (!navController.popBackStack(navId, false)) {
      NavOptions.Builder().setLaunchSingleTop(true).setRestoreState(false).build().also {
        navController.navigate(navId, null, it)
      }
    }
  }

  override fun onClickStartMenuItem(menuItem: StartMenu.MenuItem) {
    when (menuItem) {
      StartMenu.MenuItem.SURVEY -> {
        enterMeasureMode()
      }
      StartMenu.MenuItem.STAKEOUT -> {
        enterStakeoutMode()
      }
      StartMenu.MenuItem.COGO -> {
        showCogoMenu()
      }
      StartMenu.MenuItem.MENU -> {
        showMainMenu()
      }
      StartMenu.MenuItem.CLOSE -> {
        onOperationModeClosed(true)
      }
      StartMenu.MenuItem.CHANGE_TO_ROVER -> {
        uiUtil?.showChangeToRoverDialog(operationConfig) { selectedItem -> changeToRover(selectedItem) }
      }
      StartMenu.MenuItem.OPERATION_MODE -> {
        startActivity(Intent(this, ActSettingOperation::class.java))
      }
      StartMenu.MenuItem.RADIO -> {
        startActivity(Intent(this, ActSettingRadio::class.java))
      }
      StartMenu.MenuItem.LOCALIZATION_MEASURE -> {
        startLocalizationMeasure()
      }
      StartMenu.MenuItem.COGO_MEASURE -> {
        startCogoMeasure()
      }
      StartMenu.MenuItem.AUTO_MEASURE -> {
        viewModel.autoMeasure()
      }
      StartMenu.MenuItem.MEASURE -> {
        startMeasure()
      }
      StartMenu.MenuItem.STAKEOUT_MEASURE -> {
        startStakeout()
      }
      StartMenu.MenuItem.STAKEOUT_START -> {
        mStakeoutManager.start()
      }
      else -> {}
    }
  }

  private fun showCogoMenu() {
    if (cogoDialogFragment != null) return
    cogoDialogFragment =
        CogoDialogFragment({ cogoDialogFragment = null }) { cogoType ->
          when (cogoType) {
            CogoType.EXTEND ->
                mCogo =
                    CogoExtend(
                        this,
                        this,
                        viewModel.storageManager,
                        viewModel.measureManager,
                        viewModel.deviceConnected(),
                    )
            CogoType.OFFSET ->
                mCogo =
                    CogoOffset(
                        this,
                        this,
                        viewModel.storageManager,
                        viewModel.measureManager,
                        viewModel.deviceConnected(),
                    )
            CogoType.INTERSECTION_POINTS ->
                mCogo =
                    CogoIntersectionPoints(
                        this,
                        this,
                        viewModel.storageManager,
                        viewModel.measureManager,
                        viewModel.deviceConnected(),
                    )
            CogoType.INTERSECTION_DISTANCE ->
                mCogo =
                    CogoIntersectionDistance(
                        this,
                        this,
                        viewModel.storageManager,
                        viewModel.measureManager,
                        viewModel.deviceConnected(),
                    )
            CogoType.COORDINATE_INVERSE ->
                mCogo =
                    CogoCoordinateInverse(
                        this,
                        this,
                        viewModel.storageManager,
                        viewModel.measureManager,
                        viewModel.deviceConnected(),
                    )
            CogoType.COORDINATE_POSITIVE ->
                mCogo =
                    CogoCoordinatePositive(
                        this,
                        this,
                        viewModel.storageManager,
                        viewModel.measureManager,
                        viewModel.deviceConnected(),
                    )
            CogoType.ANGLE_TWO_LINES ->
                mCogo =
                    CogoAngleTwoLines(
                        this,
                        this,
                        viewModel.storageManager,
                        viewModel.measureManager,
                        viewModel.deviceConnected(),
                    )
            CogoType.INTERSECTION_ANGLE ->
                mCogo =
                    CogoIntersectionAngle(
                        this,
                        this,
                        viewModel.storageManager,
                        viewModel.measureManager,
                        viewModel.deviceConnected(),
                    )
            else -> {}
          }
        }
    cogoDialogFragment?.show(supportFragmentManager, null)
  }

  private var checkIroVersion = false

}
