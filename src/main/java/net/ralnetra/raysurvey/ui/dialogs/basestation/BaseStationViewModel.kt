/*
 * Keeps the receiver's live position and the base station's position for the base-station dialog,
 * and formats the distance between them. The view model registers itself for receiver callbacks on
 * creation and unregisters in onCleared. Callbacks publish GeoPoints through LiveData, and the
 * last RTK distance is kept as a fallback for getBaselineDistance.
 */
package net.ralnetra.raysurvey.ui.dialogs.basestation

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
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet
import net.ralnetra.raysurvey.utils.StringFormatUtils
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline

@HiltViewModel
class BaseStationViewModel @Inject constructor(
    private val storageManager: StorageManager, private val registerManager: ActivityRegisterManager
) : ViewModel(),
    OnIroPositionDataReceived {

    /**
     * Callbacks use postValue, so they may arrive on a non-main thread; observers get only the
     * latest value posted before the main thread dispatches.
     */
    private val _iroPosition: MutableLiveData<GeoPoint> = propSet()
    val iroPosition: LiveData<GeoPoint> = propGet(_iroPosition)

    private val _basePosition: MutableLiveData<GeoPoint> = propSet()
    val basePosition: LiveData<GeoPoint> = propGet(_basePosition)

    /**
     * Stays 0.0 until the first RTK message, so an early fallback reads "0.0Km".
     */
    private var currentBaselineDis : Double = 0.0
    private var mNavMode = 0

    init {
        registerManager.register(this)
    }

    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    override fun onPositionReceived(lat: Double, lon: Double, height: Double) {
        // GeoPoint takes longitude first, so x is longitude and y is latitude.
        _iroPosition.postValue(GeoPoint(lon, lat, height))
    }


    override fun onSatelliteStateReceived(numSatsUsed: Int, numSatsTracked: Int, ageOfDiff: Int, navMode: Int, gpsWeek: Int, gpsTimeOfWeek: Double) {
        mNavMode = navMode
    }

    override fun onBaseInfoReceived(lat: Double, lon: Double, height: Double) {
    }

    override fun onSigmaDataReceived(hrms: Float, vrms: Float) {
    }

    override fun onDopInfoReceived(hdop: Float, vdop: Float, pdop: Float, tdop: Float) {
    }

    override fun onBaselineInfoReceived(baseline: MsgBaseline) {
        _basePosition.postValue(GeoPoint(baseline.longitude, baseline.latitude, baseline.height))
    }

    override fun onSmartAntennaEpochChanged(epochNumber: Int) {
    }

    override fun onRtkStatReceived(rtk: MsgRTK) {
        currentBaselineDis = rtk.distance
    }


    /**
     * The grid length in the project's spatial reference is divided by 1000, e.g. 1234.5 becomes
     * 1.2345, then formatted by StringFormatUtils with 2 as its second argument and suffixed with
     * Km.
     */
    fun getBaselineDistance(iroPosition: GeoPoint, basePosition: GeoPoint): String {
        val baselineDistance : String
        // If either receiver coordinate is exactly 0.0, the last RTK distance is shown unformatted
        // instead; basePosition is not checked.
        if (iroPosition.x != 0.0 && iroPosition.y != 0.0) {
            val points = arrayListOf(iroPosition, basePosition)
            baselineDistance = StringFormatUtils.getString(MapUtils().gridLength(points, storageManager.project.spatialReference).div(1000), 2) + "Km"
        } else {
            baselineDistance = "${currentBaselineDis}Km"
        }
        return baselineDistance
    }
}
