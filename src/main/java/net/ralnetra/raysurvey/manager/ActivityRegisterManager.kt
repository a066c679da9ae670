/*
 * Fans out receiver, measuring and storage callbacks to any number of registered objects. The
 * single instance implements every callback interface itself, so one producer can hand it events,
 * and each event is passed on, in registration order, to the listeners that implement the matching
 * interface. Listeners are kept as plain objects in one list, and each dispatch picks its targets
 * by runtime type, so an object implementing several interfaces receives every event of each of
 * them. The most recent satellite data message is cached and replayed to tracking listeners when
 * they register, and the cache is dropped when the Bluetooth link ends or fails.
 */
package net.ralnetra.raysurvey.manager

import android.bluetooth.BluetoothDevice

import javax.inject.Singleton

import net.ralnetra.raysurvey.bluetooth.OnAdvancedSatelliteInfo
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroDeviceOEMReceived
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.bluetooth.OnIroLoggingConfigReceived
import net.ralnetra.raysurvey.bluetooth.OnIroLoggingStatusChanged
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.bluetooth.OnIroTrackingChanged
import net.ralnetra.raysurvey.bluetooth.OnLBandInfo
import net.ralnetra.raysurvey.bluetooth.OnRTKResetStatusReceived
import net.ralnetra.raysurvey.bluetooth.PositionStat
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.OnMeasureStatusChanged
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint

import ralnetra.com.irobluetoothconnector.IroBluetoothReader
import ralnetra.com.irobluetoothconnector.messages.MsgGeneralResponse
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.geo.MsgGeoStream
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripData
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripEvent
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripSourceTable
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgSIMStatus
import ralnetra.com.irobluetoothconnector.messages.gsm.OnNtripReceived
import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.logging.MsgLogging
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.radio.OnRadioMessageReceived
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConfig
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgAdvancedSatInfo
import ralnetra.com.irobluetoothconnector.messages.status.MsgAtlasTrackedSatellite
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline
import ralnetra.com.irobluetoothconnector.messages.status.MsgOEM
import ralnetra.com.irobluetoothconnector.messages.status.MsgRTKResetStatus
import ralnetra.com.irobluetoothconnector.messages.status.MsgSatellite
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues
import ralnetra.com.irobluetoothconnector.messages.update.MsgUpdate
import ralnetra.com.irobluetoothconnector.messages.update.OnUpdateMessageReceived

/**
 * Scoped as a javax.inject singleton, so one instance per injector holds the listener list, and
 * every producer and consumer that gets it by injection sees the same registrations.
 */
@Singleton
class ActivityRegisterManager() : OnBluetoothConnectionChanged,
    OnIroTrackingChanged, OnMeasureStatusChanged, OnIroLoggingStatusChanged,
    OnIroLoggingConfigReceived, OnIroPositionDataReceived, OnRadioMessageReceived,
    OnIroStatusReceived, OnIroJsonResponseReceived, OnTiltMessageReceived, OnFeatureStored,
    OnLicenseMessageReceived, IroBluetoothReader.OnGeneralResponseReceived,OnIroDeviceOEMReceived,
    OnUpdateMessageReceived, OnNtripReceived, OnAdvancedSatelliteInfo, OnLBandInfo, OnRTKResetStatusReceived{

    /**
     * Typed as Any so one list serves every interface kind; it is also the lock object for
     * register, unregister and the two dispatches that synchronize. Duplicates are kept: an object
     * added twice is called twice per event, and one unregister removes only the first entry.
     */
    private val listeners = ArrayList<Any>()
    /**
     * Last message passed to onSatelliteDataReceived; null until the first one arrives, and null
     * again after a disconnect or Bluetooth error.
     */
    private var lastSatelliteData: MsgSatellite? = null

    /**
     * Appends obj at the end, so it is called after everything registered earlier. A tracking
     * listener immediately receives the cached satellite message, on the caller's thread and while
     * the lock is held, so it has data before the next message arrives. Objects not implementing
     * OnIroTrackingChanged get no replay but are still stored.
     */
    fun register(obj: Any) {
        synchronized(listeners) {
            listeners.add(obj)
            // Replay the last cached satellite data to the new listener
            val lastSatelliteData = lastSatelliteData
            if (lastSatelliteData != null) {
                if (obj is OnIroTrackingChanged)
                    obj.onSatelliteDataReceived(lastSatelliteData)
            }
        }
    }

    /**
     * Removes by equals, first match only; an object that was never registered is ignored without
     * error.
     */
    fun unregister(act: Any) {
        synchronized(listeners) {
            listeners.remove(act)
        }
    }

    /**
     * Called before disconnect and error events are forwarded, so a listener that registers from
     * inside one of those callbacks, or later, gets no replay from the previous connection.
     */
    private fun clearCache() {
        lastSatelliteData = null
    }

    /**
     * Empties the list but leaves lastSatelliteData in place, so an object registered after stop
     * still gets the cached message replayed unless a disconnect or error came in between.
     */
    fun stop() {
        listeners.clear()
    }

    /**
     * Pattern used by every override below: filterIsInstance first builds a new list of the
     * matching listeners, then forEach walks that copy. A listener that registers or unregisters
     * from inside its callback on the same thread therefore changes only who receives the next
     * event, not the loop in progress.
     */
    override fun onBluetoothConnected(device: BluetoothDevice) {
        listeners.filterIsInstance<OnBluetoothConnectionChanged>().forEach {
            it.onBluetoothConnected(device)
        }
    }

    /**
     * The cache is cleared whatever byUser says; the flag is forwarded unchanged.
     */
    override fun onBluetoothDisconnect(byUser: Boolean) {
        clearCache()
        listeners.filterIsInstance<OnBluetoothConnectionChanged>().forEach {
            it.onBluetoothDisconnect(byUser)
        }
    }

    /**
     * device and message may be null and are passed on as they come; errorCode is not interpreted
     * here.
     */
    override fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int) {
        clearCache()
        listeners.filterIsInstance<OnBluetoothConnectionChanged>().forEach {
            it.onBluetoothError(device, message, errorCode)
        }
    }

    /**
     * Counts are forwarded without any check; for example gps 8, gal 5, glo 4 and bds 6 arrive
     * with whatever total the sender computed, 23 or not.
     */
    override fun onSatelliteChanged(gps: Int, gal: Int, glo: Int, bds: Int, total: Int) {
        listeners.filterIsInstance<OnIroTrackingChanged>().forEach {
            it.onSatelliteChanged(gps, gal, glo, bds, total)
        }
    }

    override fun onPositionStatusChanged(stat: PositionStat) {
        listeners.filterIsInstance<OnIroTrackingChanged>().forEach {
            it.onPositionStatusChanged( stat)
        }
    }

    /**
     * The cache is written before the fan-out. A tracking listener that registers during this
     * dispatch is replayed this same message and is not in the copy being walked, so it gets the
     * message once.
     */
    override fun onSatelliteDataReceived(satelliteData: MsgSatellite) {
        lastSatelliteData = satelliteData
        listeners.filterIsInstance<OnIroTrackingChanged>().forEach {
            it.onSatelliteDataReceived(satelliteData)
        }
    }

    /**
     * For a listener A implementing OnIroTrackingChanged and a listener B implementing only
     * OnBluetoothConnectionChanged, only A gets this call, while both get onBluetoothConnected, A
     * first if it registered first.
     */
    override fun onNavModeChanged(newNavMode: Int) {
        listeners.filterIsInstance<OnIroTrackingChanged>().forEach {
            it.onNavModeChanged(newNavMode)
        }
    }

    /**
     * Forwards all eight arguments in the same order; nothing is cached, so a listener registered
     * after this call sees no measuring state until the next change.
     */
    override fun onMeasureStatusChanged(
        inMeasuring: Boolean,
        tiltStat: Int,
        lineEnable: Boolean,
        polygonEnable: Boolean,
        auto: Boolean,
        pName: String,
        measureMode: MeasuringConfigs.MeasureMode,
        antHeight: Float
    ) {
        listeners.filterIsInstance<OnMeasureStatusChanged>().forEach {
            it.onMeasureStatusChanged(
                inMeasuring,
                tiltStat,
                lineEnable,
                polygonEnable,
                auto,
                pName,
                measureMode,
                antHeight
            )
        }
    }

    /**
     * Uses the same OnMeasureStatusChanged filter as the call above, so a listener of that
     * interface receives both.
     */
    override fun onAutoAverageStop() {
        listeners.filterIsInstance<OnMeasureStatusChanged>().forEach {
            it.onAutoAverageStop()
        }
    }

    /**
     * The four logging callbacks go to OnIroLoggingStatusChanged listeners only; none touches the
     * satellite cache, so starting or stopping logging leaves the replay in place.
     */
    override fun onBluetoothLoggingStarted() {
        listeners.filterIsInstance<OnIroLoggingStatusChanged>().forEach {
            it.onBluetoothLoggingStarted()
        }
    }

    override fun onBluetoothLoggingStopped() {
        listeners.filterIsInstance<OnIroLoggingStatusChanged>().forEach {
            it.onBluetoothLoggingStopped()
        }
    }

    override fun onBluetoothLoggingError(operType: Int, message: MsgLogging?) {
        listeners.filterIsInstance<OnIroLoggingStatusChanged>().forEach {
            it.onBluetoothLoggingError(operType, message)
        }
    }

    override fun onBluetoothLoggingEpochReceived(epoch: Int, oper: OperationConfig.OperationMode?) {
        listeners.filterIsInstance<OnIroLoggingStatusChanged>().forEach {
            it.onBluetoothLoggingEpochReceived(epoch, oper)
        }
    }

    /**
     * Config and status messages reach OnIroLoggingConfigReceived listeners, the same set that
     * gets onChangeConfigResponseReceived.
     */
    override fun onConfigReceived(config: MsgLogging.IroConfig) {
        listeners.filterIsInstance<OnIroLoggingConfigReceived>().forEach {
            it.onConfigReceived(config)
        }
    }

    override fun onStatusReceived(status: MsgLogging.IroStatus) {
        listeners.filterIsInstance<OnIroLoggingConfigReceived>().forEach {
            it.onStatusReceived(status)
        }
    }

    /**
     * This dispatch holds the list lock for the whole fan-out, so register or unregister from
     * another thread waits until every listener has returned. A listener calling register on this
     * thread re-enters the lock, since JVM monitors are reentrant.
     */
    override fun onChangeConfigResponseReceived(isSuccess: Boolean, errorCode: Int) {
        synchronized(listeners){
            listeners.filterIsInstance<OnIroLoggingConfigReceived>().forEach {
                it.onChangeConfigResponseReceived(isSuccess, errorCode)
            }
        }
    }

    /**
     * Also runs under the list lock; coordinates are forwarded without range checks.
     */
    override fun onPositionReceived(lat: Double, lon: Double, height: Double) {
        synchronized(listeners) {
            listeners.filterIsInstance<OnIroPositionDataReceived>().forEach {
                it.onPositionReceived(lat, lon, height)
            }
        }
    }

    /**
     * The six values go in order to OnIroPositionDataReceived listeners, the same set that
     * receives positions and the DOP, sigma, base and RTK messages below.
     */
    override fun onSatelliteStateReceived(
        numSatsUsed: Int,
        numSatsTracked: Int,
        ageOfDiff: Int,
        navMode: Int,
        gpsWeek: Int,
        gpsTimeOfWeek: Double
    ) {
        listeners.filterIsInstance<OnIroPositionDataReceived>().forEach {
            it.onSatelliteStateReceived(
                numSatsUsed,
                numSatsTracked,
                ageOfDiff,
                navMode,
                gpsWeek,
                gpsTimeOfWeek
            )
        }
    }

    override fun onDopInfoReceived(hdop: Float, vdop: Float, pdop: Float, tdop: Float) {
        listeners.filterIsInstance<OnIroPositionDataReceived>().forEach {
            it.onDopInfoReceived(hdop, vdop, pdop, tdop)
        }
    }

    override fun onSmartAntennaEpochChanged(epochNumber: Int) {
        listeners.filterIsInstance<OnIroPositionDataReceived>().forEach {
            it.onSmartAntennaEpochChanged(epochNumber)
        }
    }

    override fun onSigmaDataReceived(hrms: Float, vrms: Float) {
        listeners.filterIsInstance<OnIroPositionDataReceived>().forEach {
            it.onSigmaDataReceived(hrms, vrms)
        }
    }

    /**
     * Base coordinates use a separate callback from rover positions, so listeners can tell them
     * apart; neither is stored here.
     */
    override fun onBaseInfoReceived(lat: Double, lon: Double, height: Double) {
        listeners.filterIsInstance<OnIroPositionDataReceived>().forEach {
            it.onBaseInfoReceived(lat, lon, height)
        }
    }

    override fun onBaselineInfoReceived(baseline: MsgBaseline) {
        listeners.filterIsInstance<OnIroPositionDataReceived>().forEach {
            it.onBaselineInfoReceived(baseline)
        }
    }

    override fun onRtkStatReceived(rtk: MsgRTK) {
        listeners.filterIsInstance<OnIroPositionDataReceived>().forEach {
            it.onRtkStatReceived(rtk)
        }
    }

    /**
     * Radio config, transmit status and power state all go to OnRadioMessageReceived listeners;
     * none of them is cached.
     */
    override fun onRadioConfigReceived(config: RadioConfig) {
        listeners.filterIsInstance<OnRadioMessageReceived>().forEach {
            it.onRadioConfigReceived(config)
        }
    }

    override fun onRadioStatusReceived(transmitStatus: Int) {
        listeners.filterIsInstance<OnRadioMessageReceived>().forEach {
            it.onRadioStatusReceived(transmitStatus)
        }
    }

    override fun onRadioPowerReceived(isPowerOn: Boolean) {
        listeners.filterIsInstance<OnRadioMessageReceived>().forEach {
            it.onRadioPowerReceived(isPowerOn)
        }
    }

    /**
     * This and the next two callbacks target OnIroStatusReceived listeners.
     */
    override fun onOperationConfigReceived(config: OperationConfig) {
        listeners.filterIsInstance<OnIroStatusReceived>().forEach {
            it.onOperationConfigReceived(config)
        }
    }

    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {
        listeners.filterIsInstance<OnIroStatusReceived>().forEach {
            it.onOperationConfigResponseReceived(isSuccess)
        }
    }

    override fun onDeviceStatusReceived(status: IroDeviceStatus) {
        listeners.filterIsInstance<OnIroStatusReceived>().forEach {
            it.onDeviceStatusReceived(status)
        }
    }

    /**
     * Every OnIroJsonResponseReceived listener is handed the same response reference, one after
     * another.
     */
    override fun onJsonResponse(cmdResponse: RayCmdResponse) {
        listeners.filterIsInstance<OnIroJsonResponseReceived>().forEach {
            it.onJsonResponse(cmdResponse)
        }
    }

    /**
     * The four tilt callbacks reach OnTiltMessageReceived listeners; this one carries no data.
     */
    override fun onTiltIsDisable() {
        listeners.filterIsInstance<OnTiltMessageReceived>().forEach {
            it.onTiltIsDisable()
        }
    }

    override fun onTiltCmdResponseReceived(isSuccess: Boolean) {
        listeners.filterIsInstance<OnTiltMessageReceived>().forEach {
            it.onTiltCmdResponseReceived(isSuccess)
        }
    }

    override fun onTiltStatusReceived(
        isValid: Boolean,
        status: TiltStatus,
        calibrationStat: Int,
        height: Float,
        error: Int
    ) {
        listeners.filterIsInstance<OnTiltMessageReceived>().forEach {
            it.onTiltStatusReceived(isValid, status, calibrationStat, height, error)
        }
    }

    override fun onTiltDataReceived(values: TiltValues) {
        listeners.filterIsInstance<OnTiltMessageReceived>().forEach {
            it.onTiltDataReceived(values)
        }
    }

    /**
     * Each OnFeatureStored listener gets the same model reference, so if one listener mutates it,
     * listeners called after it see the change.
     */
    override fun onStorePoint(mp: ModelPoint) {
        listeners.filterIsInstance<OnFeatureStored>().forEach {
            it.onStorePoint(mp)
        }
    }

    override fun onStoreMultiPoint(mmp: ModelMultipoint) {
        listeners.filterIsInstance<OnFeatureStored>().forEach {
            it.onStoreMultiPoint(mmp)
        }
    }

    /**
     * License, general response and OEM messages each go only to listeners of their own interface.
     */
    override fun onLicenseReceived(license: MsgLicense) {
        listeners.filterIsInstance<OnLicenseMessageReceived>().forEach {
            it.onLicenseReceived(license)
        }
    }

    override fun onGenResponseReceived(msg: MsgGeneralResponse) {
        listeners.filterIsInstance<IroBluetoothReader.OnGeneralResponseReceived>().forEach {
            it.onGenResponseReceived(msg)
        }
    }

    override fun onOEMReceived(oem: MsgOEM) {
        listeners.filterIsInstance<OnIroDeviceOEMReceived>().forEach {
            it.onOEMReceived(oem)
        }
    }

    override fun onUpdateStatus(msgUpdate: MsgUpdate) {
        listeners.filterIsInstance<OnUpdateMessageReceived>().forEach {
            it.onUpdateStatus(msgUpdate)
        }
    }

    /**
     * The four NTRIP and SIM callbacks share the OnNtripReceived filter.
     */
    override fun onNtripData(ntripData: MsgNtripData) {
        listeners.filterIsInstance<OnNtripReceived>().forEach {
            it.onNtripData(ntripData)
        }
    }

    override fun onNtripEvent(ntripEvent: MsgNtripEvent) {
        listeners.filterIsInstance<OnNtripReceived>().forEach {
            it.onNtripEvent(ntripEvent)
        }
    }

    override fun onSourceTable(sourceTable: MsgNtripSourceTable) {
        listeners.filterIsInstance<OnNtripReceived>().forEach {
            it.onSourceTable(sourceTable)
        }
    }

    override fun onSimStatus(simStatus: MsgSIMStatus) {
        listeners.filterIsInstance<OnNtripReceived>().forEach {
            it.onSimStatus(simStatus)
        }
    }

    /**
     * Like the other callbacks from here to the end, this never updates lastSatelliteData, so only
     * onSatelliteDataReceived feeds the replay.
     */
    override fun onRTKResetStatus(resetStatus: MsgRTKResetStatus) {
        listeners.filterIsInstance<OnRTKResetStatusReceived>().forEach {
            it.onRTKResetStatus(resetStatus)
        }
    }

    override fun onAdvancedSatelliteInfoReceived(msg: MsgAdvancedSatInfo) {
        listeners.filterIsInstance<OnAdvancedSatelliteInfo>().forEach {
            it.onAdvancedSatelliteInfoReceived(msg)
        }
    }

    /**
     * Tracked-satellite info and the geo stream are separate messages, but both are routed to
     * OnLBandInfo listeners.
     */
    override fun onAtlasTrackedSatelliteInfo(info: MsgAtlasTrackedSatellite) {
        listeners.filterIsInstance<OnLBandInfo>().forEach {
            it.onAtlasTrackedSatelliteInfo(info)
        }
    }

    override fun onGeoStreamReceived(geoStream: MsgGeoStream) {
        listeners.filterIsInstance<OnLBandInfo>().forEach {
            it.onGeoStreamReceived(geoStream)
        }
    }

}
