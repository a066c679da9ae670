/*
 * Declares the callback contracts that deliver receiver events to the app, one interface per
 * concern: Bluetooth connection state, satellite tracking, logging state, logging configuration,
 * position and accuracy data, operation and device status, JSON command replies, OEM info,
 * advanced satellite info, L-band data and RTK reset status. Many methods pass decoded message
 * objects from the irobluetoothconnector library, while others pass plain numeric values. Nothing
 * here holds state or fixes an order of calls; the interfaces are contracts only.
 */
package net.ralnetra.raysurvey.bluetooth

import android.bluetooth.BluetoothDevice
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.geo.MsgGeoStream
import ralnetra.com.irobluetoothconnector.messages.logging.MsgLogging
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgAdvancedSatInfo
import ralnetra.com.irobluetoothconnector.messages.status.MsgAtlasTrackedSatellite
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline
import ralnetra.com.irobluetoothconnector.messages.status.MsgOEM
import ralnetra.com.irobluetoothconnector.messages.status.MsgRTKResetStatus
import ralnetra.com.irobluetoothconnector.messages.status.MsgSatellite

interface OnBluetoothConnectionChanged {
    fun onBluetoothConnected(device: BluetoothDevice)
    fun onBluetoothDisconnect(byUser: Boolean)
    /**
     * device and message are nullable, so an error can be reported without a known device or text;
     * errorCode is never null.
     */
    fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int)
}

interface OnIroTrackingChanged {
    /**
     * total arrives as its own argument and is not derived from the four counts in this contract.
     */
    fun onSatelliteChanged(gps: Int, gal: Int, glo: Int, bds: Int, total: Int)
    /**
     * PositionStat is mutable, so an implementer keeping it across calls can take a clone first.
     */
    fun onPositionStatusChanged(stat: PositionStat)
    fun onSatelliteDataReceived(satelliteData: MsgSatellite)
    fun onNavModeChanged(newNavMode: Int)
}

interface OnIroLoggingStatusChanged {
    fun onBluetoothLoggingStarted()
    fun onBluetoothLoggingStopped()
    /**
     * message is nullable, so an error may carry only operType.
     */
    fun onBluetoothLoggingError(operType: Int, message: MsgLogging?)
    /**
     * oper is nullable, so an epoch count can arrive without an operation mode.
     */
    fun onBluetoothLoggingEpochReceived(epoch: Int, oper: OperationConfig.OperationMode?)
}

interface OnIroLoggingConfigReceived {
    fun onConfigReceived(config: MsgLogging.IroConfig)
    fun onStatusReceived(status: MsgLogging.IroStatus)
    fun onChangeConfigResponseReceived(isSuccess: Boolean, errorCode: Int)
}

interface OnIroPositionDataReceived {
    fun onPositionReceived(lat: Double, lon: Double, height: Double)
    /**
     * Satellite counts, correction age and navigation mode come in one call with GPS week and time
     * of week, the latter as a Double.
     */
    fun onSatelliteStateReceived(
        numSatsUsed: Int, numSatsTracked: Int, ageOfDiff: Int, navMode: Int, gpsWeek: Int,
        gpsTimeOfWeek: Double
    )
    fun onDopInfoReceived(hdop: Float, vdop: Float, pdop: Float, tdop: Float)
    fun onSmartAntennaEpochChanged(epochNumber: Int)
    fun onSigmaDataReceived(hrms: Float, vrms: Float)
    /**
     * Same lat/lon/height shape as onPositionReceived but for the base, so the two must not be
     * mixed up.
     */
    fun onBaseInfoReceived(lat: Double, lon: Double, height: Double)
    fun onBaselineInfoReceived(baseline: MsgBaseline)
    fun onRtkStatReceived(rtk: MsgRTK)
}

interface OnIroStatusReceived {
    fun onOperationConfigReceived(config: OperationConfig)
    fun onOperationConfigResponseReceived(isSuccess: Boolean)
    fun onDeviceStatusReceived(status: IroDeviceStatus)
}

interface OnIroJsonResponseReceived {
    fun onJsonResponse(cmdResponse: RayCmdResponse)
}

interface OnIroDeviceOEMReceived {
    fun onOEMReceived(oem: MsgOEM)
}

interface OnAdvancedSatelliteInfo {
    fun onAdvancedSatelliteInfoReceived(msg: MsgAdvancedSatInfo)
}

interface OnLBandInfo {
    fun onAtlasTrackedSatelliteInfo(info: MsgAtlasTrackedSatellite)
    fun onGeoStreamReceived(geoStream: MsgGeoStream)
}

interface OnRTKResetStatusReceived {
    fun onRTKResetStatus(resetStatus: MsgRTKResetStatus)
}
