/*
 * Serves as the map screen's activity and as one listener object for Bluetooth receiver messages,
 * measuring events, map feature selection, COGO point creation, device sensors and location. Of
 * the callbacks shown, one logs JSON responses as warnings, one refreshes the measure button when
 * tilt configuration changes, and the rest have empty bodies. They share the lateinit mAppManager,
 * which must be assigned before the tilt callback runs.
 */
package net.ralnetra.raysurvey.activities

import android.hardware.Sensor
import android.hardware.SensorEventListener
import androidx.appcompat.app.AppCompatActivity
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.bluetooth.OnIroTrackingChanged
import net.ralnetra.raysurvey.bluetooth.PositionStat
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.OnMeasureStatusChanged
import net.ralnetra.raysurvey.utils.cogo.Cogo
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline
import ralnetra.com.irobluetoothconnector.messages.status.MsgSatellite
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import timber.log.Timber

class ActivityMap : AppCompatActivity(), OnIroTrackingChanged, OnBluetoothConnectionChanged, OnMeasureStatusChanged,
    OnTiltMessageReceived, OnFeatureStored, OnLicenseMessageReceived, OnIroStatusReceived,
    OnIroPositionDataReceived, OnFeatureSelected, Cogo.OnCogoPointCreated, SensorEventListener,
    DeviceLocation, OnIroJsonResponseReceived, MeasureManager.TiltState {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so it has to
     * be set before any callback that uses it fires.
     */
    lateinit var mAppManager: ApplicationManager

    override fun onJsonResponse(cmdResponse: RayCmdResponse?) {
        // Every response that reaches this method is logged at warning level as invalid, and a
        // null response prints as "null"; no other action is taken.
        Timber.w("Invalid response:$cmdResponse")
    }

    override fun onTiltCmdResponseReceived(isSuccess: Boolean) {

    }

    // Without tilt, the measure button falls back to its idle icon for the current mode
    override fun onTiltStateChangeConfig(haveTilt: Boolean) {
        val measureManager = mAppManager.measureManager
        // The safe calls skip all work if the measure manager or its config is null, and when
        // haveTilt is true this method leaves the icon as it is.
        measureManager?.getConfig()?.let { configs ->
            if (!haveTilt) {
                setMeasureButtonIcon(
                    false,
                    configs.measureMode
                )
            }
        }
    }

    /**
     * Changes in sensor accuracy are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * These are the six toolbox modes; as with any enum, they are ordered as declared, so NONE has
     * ordinal 0.
     */
    enum class ToolboxMode {
        NONE, MEASURE, COGO, STAKEOUT, COGO_MEASURE, LOCALIZATION_MEASURE
    }

    /**
     * This and the four GNSS status callbacks after it have empty bodies, so base, baseline,
     * position status, RTK and satellite messages are received and dropped.
     */
    override fun onBaseInfoReceived(lat: Double, lon: Double, height: Double) {
    }

    override fun onBaselineInfoReceived(baseline: MsgBaseline?) {
    }

    override fun onPositionStatusChanged(stat: PositionStat?) {
    }

    override fun onRtkStatReceived(rtk: MsgRTK?) {
    }

    override fun onSatelliteDataReceived(satelliteData: MsgSatellite?) {
    }

    /**
     * The companion object declares no members.
     */
    companion object {
    }
}
