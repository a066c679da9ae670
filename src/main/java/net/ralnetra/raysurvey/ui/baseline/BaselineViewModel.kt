/*
 * Feeds a baseline screen from receiver callbacks. It registers with the register manager when
 * created and unregisters in onCleared. Position and baseline callbacks store coordinates under
 * the instance lock. Satellite-state, baseline and RTK callbacks post values to LiveData for
 * observers. getBaselineLength turns the stored rover and base coordinates into a kilometre string
 * and falls back to the distance from the last RTK message.
 */
package net.ralnetra.raysurvey.ui.baseline

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline

@HiltViewModel
class BaselineViewModel @Inject constructor(
    private val storageManager: StorageManager,
    private val registerManager: ActivityRegisterManager
) : ViewModel(), OnIroPositionDataReceived{
    /**
     * Holds the differential age from onSatelliteStateReceived; postValue lets callbacks on any
     * thread update it.
     */
    private val _age: MutableLiveData<Int> = propSet()
    val age: LiveData<Int> = propGet(_age)

    /**
     * Stays 0.0 until the first baseline message arrives.
     */
    private var baselineLat = 0.0
    private var baselineLon = 0.0
    private var baselineHeight = 0.0
    /**
     * A value of 0.0 for latitude or longitude means no position yet, as tested in
     * getBaselineLength.
     */
    private var currentLat = 0.0
    private var currentLon = 0.0
    private var currentHeight = 0.0
    /**
     * Taken from each RTK message and shown as is when no local position is known.
     */
    private var currentBaselineDis = 0.0

    private val _baseLine: MutableLiveData<MsgBaseline> = propSet()
    val baseLine: LiveData<MsgBaseline> = propGet(_baseLine)
    private val _rtk: MutableLiveData<MsgRTK> = propSet()
    val rtk: LiveData<MsgRTK> = propGet(_rtk)

    init {
        registerManager.register(this)
    }

    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    // Computes the grid distance to the base when a local position is known, otherwise uses the receiver's value
    @Synchronized
    fun getBaselineLength(): String {
        // Either coordinate being exactly 0.0 selects the RTK distance, so a position on the
        // equator or prime meridian also falls back.
        return if (currentLat != 0.0 && currentLon != 0.0) {
            val points = ArrayList<GeoPoint>()
            points.add(GeoPoint(currentLon, currentLat, currentHeight))
            // GeoPoint takes longitude first. The grid length in the project's spatial reference
            // is divided by 1000 and formatted with two as the precision argument before Km is
            // appended.
            points.add(GeoPoint(baselineLon, baselineLat, baselineHeight))
            "${StringFormatUtils.getString(MapUtils().gridLength(points, storageManager.project.spatialReference) / 1000, 2)}Km"
        } else "${currentBaselineDis}Km"
    }

    /**
     * Shares the instance lock with getBaselineLength, so a length is never computed from a
     * half-updated position.
     */
    @Synchronized
    override fun onPositionReceived(
        latitude: Double,
        longitude: Double,
        height: Double,

    ) {
        currentLat = latitude
        currentLon = longitude
        currentHeight = height
    }

    /**
     * Epoch, base info, DOP and sigma data are not used on this screen.
     */
    override fun onSmartAntennaEpochChanged(epoch: Int) {}
    override fun onBaseInfoReceived(lat: Double, lon: Double, height: Double) {}
    override fun onDopInfoReceived(hDop: Float, vDop: Float, pDop: Float, tDop: Float) {}
    override fun onSatelliteStateReceived(
        numberOfSatellitesInSolution: Int,
        numberOfSatellitesInView: Int,
        differentialAge: Int,
        navigationStatus: Int,
        gpsWeek: Int,
        timeOfWeek: Double
    ) {
        _age.postValue(differentialAge)
    }

    override fun onSigmaDataReceived(xSigma: Float, ySigma: Float) {}

    /**
     * Stores the base coordinates for getBaselineLength and publishes the whole message.
     */
    @Synchronized
    override fun onBaselineInfoReceived(msgBaseline: MsgBaseline) {
        baselineLat = msgBaseline.latitude
        baselineLon = msgBaseline.longitude
        baselineHeight = msgBaseline.height
        _baseLine.postValue(msgBaseline)
    }

    override fun onRtkStatReceived(msgRTK: MsgRTK) {
        _rtk.postValue(msgRTK)
        currentBaselineDis = msgRTK.distance
    }
}
