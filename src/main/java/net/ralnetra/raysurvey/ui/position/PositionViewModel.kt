/*
 * Collects live receiver data from listener callbacks and republishes position, navigation mode
 * and accuracy as observable values for the position screen. The init and onCleared pair keep the
 * ViewModel registered with registerManager for its whole lifetime. Positions come from two
 * sources, plain position callbacks and tilt-compensated coordinates, and the isTiltMode flag
 * picks which one is published. The tilt status and tilt data callbacks set that flag. Base,
 * baseline, DOP, RTK, epoch and tilt command callbacks are accepted but ignored.
 */
package net.ralnetra.raysurvey.ui.position

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet

import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues

@HiltViewModel
class PositionViewModel @Inject constructor(
    private val storageManager: StorageManager,
    private val registerManager: ActivityRegisterManager
) : ViewModel(),
    OnIroPositionDataReceived,
    OnTiltMessageReceived {

    // While tilt mode is active, positions come from tilt data instead of raw position messages
    private var isTiltMode: Boolean = false

    private val _position = propSet<PositionData>()
    val position: LiveData<PositionData> = propGet(_position)

    private val _navMode = propSet<Int>()
    val navMode: LiveData<Int> = propGet(_navMode)

    /**
     * Holds the pair (hrms, vrms) in that order, exactly as received in onSigmaDataReceived.
     */
    private val _sigma = propSet<Pair<Float, Float>>()
    val sigma: LiveData<Pair<Float, Float>> = propGet(_sigma)

    init {
        // Registering here and unregistering in onCleared keeps the registration tied to this
        // instance's lifetime.
        registerManager.register(this)
    }

    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    /**
     * Read from the current project on each access, so it follows a project reopened elsewhere.
     */
    val spatialReference: Int get() {
        return storageManager.getProject().spatialReference
    }

    override fun onPositionReceived(lat: Double, lon: Double, height: Double) {
        // Dropped while tilt mode is on, so the two sources never interleave in position.
        if (!isTiltMode)
            _position.postValue(PositionData(lat, lon, height))
    }

    override fun onSatelliteStateReceived(
        numSatsUsed: Int,
        numSatsTracked: Int,
        ageOfDiff: Int,
        navMode: Int,
        gpsWeek: Int,
        gpsTimeOfWeek: Double
    ) {
        _navMode.postValue(navMode)
    }

    override fun onBaseInfoReceived(lat: Double, lon: Double, height: Double) {
    }

    override fun onSigmaDataReceived(hrms: Float, vrms: Float) {
        _sigma.postValue(Pair(hrms, vrms))
    }

    override fun onBaselineInfoReceived(baseline: MsgBaseline) {
    }

    override fun onDopInfoReceived(hdop: Float, vdop: Float, pdop: Float, tdop: Float) {
    }

    override fun onRtkStatReceived(rtk: MsgRTK) {
    }

    override fun onSmartAntennaEpochChanged(epochNumber: Int) {
    }

    override fun onTiltIsDisable() {
        isTiltMode = false
    }

    override fun onTiltStatusReceived(
        isValid: Boolean,
        status: TiltStatus,
        calibrationStat: Int,
        height: Float,
        error: Int
    ) {
        // Tilt mode turns on only for a valid status equal to HeadingInit. Any other status, or an
        // invalid one, clears it, and the next raw position is published again.
        isTiltMode = isValid && status == TiltStatus.HeadingInit
    }

    override fun onTiltDataReceived(values: TiltValues) {
        // A data message can only keep the flag true or clear it, never set it. For example, with
        // isTiltMode true and values.isValid false, the flag becomes false, this message posts
        // nothing, and raw positions resume.
        isTiltMode = isTiltMode && values.isValid
        if (isTiltMode)
            _position.postValue(
                PositionViewModel.PositionData(
                    values.computedLat,
                    values.computedLon,
                    values.computedHeight
                )
            )
    }

    override fun onTiltCmdResponseReceived(isSuccess: Boolean) {
    }

    /**
     * Latitude, longitude and height carried unchanged from whichever source produced them.
     */
    data class PositionData(
        val lat: Double,
        val lon: Double,
        val height: Double
    )
}
