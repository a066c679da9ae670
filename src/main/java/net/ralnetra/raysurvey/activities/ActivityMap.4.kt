/*
 * Closes the map screen's operation modes (measure, cogo, stakeout, localization) from the bottom
 * toolbar, and shows the dialogs for leaving the app and switching to rover. A tap on the bottom
 * toolbar's navigation icon reaches onOperationModeClosed, which reads toolboxMode, the measure
 * manager and the stakeout manager to pick one confirmation path. The exit helpers each call
 * exitFromOperationMode only after the user confirms, and that method resets the toolbar menus,
 * toolboxMode and mCogo. Cancel in any dialog leaves that state as it was.
 */
package net.ralnetra.raysurvey.activities

import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import java.io.IOException
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.mapping.sdk.DeviceLocation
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
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.OnMeasureStatusChanged
import net.ralnetra.raysurvey.manager.stakeout.StakeoutManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.cogo.Cogo
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.oper.MsgOper
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import timber.log.Timber
import android.hardware.SensorEventListener

/**
 * Through the interfaces it implements, the activity is itself the listener type for Bluetooth,
 * measuring, tilt, license, feature selection, cogo point, sensor and device location callbacks.
 */
class ActivityMap : AppCompatActivity()
    , OnIroTrackingChanged
    , OnBluetoothConnectionChanged
    , OnMeasureStatusChanged
    , OnTiltMessageReceived
    , OnFeatureStored
    , OnLicenseMessageReceived
    , OnIroStatusReceived
    , OnIroPositionDataReceived
    , OnFeatureSelected
    , Cogo.OnCogoPointCreated
    , SensorEventListener
    , DeviceLocation
    , OnIroJsonResponseReceived
    , MeasureManager.TiltState
{
    companion object

    // The lateinit fields binding, mAppManager and mStakeoutManager must be set before any toolbar
    // or dialog code here runs, or Kotlin throws UninitializedPropertyAccessException.
    lateinit var binding : ActivityMapBinding
    lateinit var mAppManager: ApplicationManager
    // Set to null by exitFromOperationMode, so cogo calls go through ?. and do nothing after an
    // exit.
    private var mCogo: Cogo? = null
    var mLocalization: Localization? = null
    lateinit var mStakeoutManager: StakeoutManager

    // onOperationModeClosed reads this to choose a branch, and exitFromOperationMode sets it back
    // to NONE.
    var toolboxMode = ToolboxMode.NONE

    enum class ToolboxMode {
        NONE, MEASURE, COGO, STAKEOUT, COGO_MEASURE, LOCALIZATION_MEASURE
    }

    // The bottom toolbar's menu clicks go to onOptionsItemSelected, so the top action bar and the
    // bottom toolbar share one item handler. Its navigation icon works as the close-operation
    // button.
    private fun initToolbars() {
        setSupportActionBar(binding.toolbarTop.root)
        binding.toolbarBottom.root.inflateMenu(R.menu.menu_bottom)
        binding.toolbarBottom.root.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                onOperationModeClosed()
            }
        })
        binding.toolbarBottom.root.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem): Boolean {
                return onOptionsItemSelected(item)
            }
        })

    }

    // The checks run in priority order: auto measuring, then stakeout together with measuring,
    // COGO_MEASURE, LOCALIZATION_MEASURE, stakeout alone, measuring alone, and otherwise a plain
    // exit. For example, with stakeout enabled and a measurement running, the user gets the
    // combined dialog and not the stakeout-only one. The keep-screen-on flag is cleared at the
    // start, even if the user later cancels.
    private fun onOperationModeClosed() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val mm = mAppManager.measureManager
        if (mm != null && mm.isAuto()) {
            val dialog = CustomDialog(this, R.string.auto_measuring_is_enabled)
            dialog.addItem(
                ItemTextView(
                    getString(R.string.auto_measuring_is_enabled_do_you_want_to_stop),
                )
            )
            dialog.addItem(
                ItemButtons(
                    getString(R.string.stop),
                    getString(R.string.cancel),
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // After auto measuring is turned off, the method calls itself again,
                            // so any mode still active gets its own prompt.
                            if (v.id == R.id.item_btn1) {
                                mAppManager.measureManager?.autoMeasure(false)
                                onOperationModeClosed()
                            }
                            dialog.dismiss()
                        }
                    })
            )
            dialog.show()
        } else if (mStakeoutManager.isEnabled() && mm != null && mm.isMeasure()) {
            exitFromStakeoutAndMeasure()
        } else if (toolboxMode == ToolboxMode.COGO_MEASURE) {
            // COGO_MEASURE goes back to cogo status and does not leave operation mode. It also
            // clears the point picked from the map.
            change2CogoStatus()
            mCogo?.setSelectedPointFromMap(null)
        } else if (toolboxMode == ToolboxMode.LOCALIZATION_MEASURE) {
            mLocalization?.setSelectedPointFromMap(null)
            exitFromOperationMode()
        } else if (mStakeoutManager.isEnabled()) {
            exitFromStakeout()
        } else if (mm != null && mm.isMeasure()) {
            exitFromMeasure()
        } else {
            mStakeoutManager.stop()
            exitFromOperationMode()
        }
    }

    // Discard calls measure(true, false) and Store calls measure(false, false). Cancel returns
    // before exitFromOperationMode, so the operation stays open.
    private fun exitFromMeasure() {
        val mm = mAppManager.measureManager
        val dialog = CustomDialog(this, R.string.warning)
        dialog.addItem(ItemTextView(getString(R.string.datameasuring_enable_warnning)))
        dialog.addItem(
            ItemButtons(getString(R.string.discard),
                getString(R.string.store),
                getString(R.string.cancel),
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismiss()
                        when (view.id) {
                            R.id.item_btn1 -> {
                                mm?.measure(true, false)
                            }
                            R.id.item_btn2 -> {
                                mm?.measure(false, false)
                            }
                            else -> return
                        }
                        exitFromOperationMode()
                    }
                })
        )
        dialog.show()
    }

    // Only "stop stakeout" stops the manager and leaves operation mode. Any other button just
    // closes the dialog.
    private fun exitFromStakeout() {
        val dialog = CustomDialog(this, R.string.warning)
        dialog.addItem(ItemTextView(getString(R.string.stakeout_enable_warnning)))
        dialog.addItem(
            ItemButtons(
                getString(R.string.stop_stakeout),
                getString(R.string.cancel),
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog.dismiss()
                        if (v.id == R.id.item_btn1) {
                            mStakeoutManager.stop()
                            exitFromOperationMode()
                        }
                    }
                }
            )
        )
        dialog.show()
    }

    // Works like exitFromMeasure but passes true as the second measure argument, then stops
    // stakeout before resetting the mode. Cancel returns early, so neither stakeout nor the
    // measurement is touched.
    private fun exitFromStakeoutAndMeasure() {
        val mm = mAppManager.measureManager
        val dialog = CustomDialog(this, R.string.warning)
        dialog.addItem(ItemTextView(getString(R.string.stakeout_datameasuring_enable_warnning)))
        dialog.addItem(
            ItemButtons(getString(R.string.discard),
                getString(R.string.store),
                getString(R.string.cancel),
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismiss()
                        when (view.id) {
                            R.id.item_btn1 -> {
                                mm?.measure(true, true)
                            }
                            R.id.item_btn2 -> {
                                mm?.measure(false, true)
                            }
                            else -> return
                        }
                        mStakeoutManager.stop()
                        exitFromOperationMode()
                    }
                })
        )
        dialog.show()
    }

    // Resets only the UI and local state. It hides all four operation menu groups, shows the
    // operation item again, hides the change item and drops the cogo reference. It does not stop
    // stakeout or measuring, so callers that need that do it first.
    private fun exitFromOperationMode() {
        binding.toolbarBottom.root.navigationIcon = null
        binding.toolbarBottom.root.menu.setGroupVisible(R.id.groupMenuCogo, false)
        binding.toolbarBottom.root.menu.setGroupVisible(R.id.groupMenuLocalizationMeasure, false)
        binding.toolbarBottom.root.menu.setGroupVisible(R.id.groupMenuMeasure, false)
        binding.toolbarBottom.root.menu.setGroupVisible(R.id.groupMenuStakeout, false)
        binding.toolbarBottom.root.menu.findItem(R.id.menu_item_operation).isVisible = true
        binding.toolbarBottom.root.menu.findItem(R.id.menu_item_change).isVisible = false
        toolboxMode = ToolboxMode.NONE
        binding.quickCodeView.visibility = View.GONE
        mCogo = null
    }

    // Returns true as soon as isDangerous(itemId) holds and the dialog is shown, without waiting
    // for the user's answer, so the caller can skip the item's own action. Choosing Exit runs
    // onOperationModeClosed, which may open another dialog.
    internal fun showWarningDialog(itemId: Int): Boolean {
        if (isDangerous(itemId)) {
            val dialog = CustomDialog(this, R.string.warning)
            dialog.addItem(ItemTextView(getString(R.string.exit_from_operation_before_access_menu)))
            dialog.addItem(ItemButtons(getString(R.string.exit), getString(R.string.cancel), object: View.OnClickListener{
                override fun onClick(v: View) {
                    if (v.id == R.id.item_btn1) {
                        onOperationModeClosed()
                    }
                    dialog.dismiss()
                }
            }))
            dialog.show()
            return true
        }
        return false
    }

    // Exit closes the storage manager, disposes the map view, disconnects Bluetooth if a
    // connection is open, and then finishes the activity.
    private fun showExitDialog() {
        val dialog = CustomDialog(this, R.string.exit_question)

        dialog.addItem(ItemTextView(getString(R.string.do_you_really_want_to_exit)))
        val action = object :View.OnClickListener{
            override fun onClick(v: View) {
                if (v.id == R.id.item_btn1) {
                    StorageManager.getInstance()?.close()
                    mMapManager.getMapView().dispose()
                    if(MyBluetoothService.hasInstance() && MyBluetoothService.getInstance().isConnected())
                        MyBluetoothService.getInstance().disconnect(true)
                    finish()
                }
                dialog.dismiss()
            }
        }
        dialog.addItem(ItemButtons(getString(R.string.exit), getString(R.string.cancel), action))
        // The power-off button is added only if a connection exists when the dialog is built.
        if (MyBluetoothService.hasInstance() && MyBluetoothService.getInstance().isConnected())
            dialog.addItem(ItemButtons(getString(R.string.poweroff_exit), object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The connection is checked again on click because it may have dropped while
                    // the dialog was open. A failed write is only logged, and the exit still goes
                    // ahead.
                    if (MyBluetoothService.getInstance().isConnected())
                    try {
                        MyBluetoothService.getInstance().writeData("OFF".toByteArray(), 15)
                    } catch (e: IOException) {
                        Timber.e(e)
                    }
                    // Reuses the Exit action by building a throwaway View with the id item_btn1,
                    // so the same teardown runs and the dialog is dismissed.
                    action.onClick(View(this@ActivityMap).apply { id = R.id.item_btn1 })
                }
            }))
        dialog.show()
    }

    // Yes sends a get-config command over Bluetooth and shows the progress dialog. Any exception
    // is shown to the user and logged, and the confirmation dialog is dismissed in every case.
    private fun showChangeToRoverDialog() {
        val dialog = CustomDialog(this, R.string.switch_to_rover)
        dialog.addItem(ItemTextView(getString(R.string.do_you_want_rover)))
        dialog.addItem(ItemButtons(getString(R.string.yes), getString(R.string.cancel), object : View.OnClickListener {
            override fun onClick(v: View) {
                if (v.id == R.id.item_btn1) {
                    try {
                        val createGetConfigCMD = MsgOper.createGetConfig_CMD()
                        MyBluetoothService.getInstance().writeData(createGetConfigCMD, 8)
                        progressDialog.justShow()
                    } catch (e: Exception) {
                        GeneralMessages.showInternalErrorMsg(this@ActivityMap, e)
                        Timber.e(e)
                    }
                }
                dialog.dismiss()
            }
        }))
        dialog.show()
    }

}
