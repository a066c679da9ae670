/*
 * Keeps one Bluetooth RFCOMM connection to a receiver, reads its data stream and hands each parsed
 * message to listener interfaces on the main thread. The overloads of connect open the socket
 * inside a progress dialog, then manageMyConnectedSocket creates the writer and a reader thread
 * whose IroBluetoothReader calls back into the callback overrides further down in this class.
 * Those callbacks wrap each message in a Handler Message tagged with a MSG_* code, and mHandler
 * casts it and dispatches it on the main looper. The handler also keeps running state: nav mode,
 * correction type, operation mode and a PositionStat, which later messages reuse. When the reader
 * thread ends, disconnect(false) tears the connection down.
 */
package net.ralnetra.raysurvey.bluetooth

import android.Manifest
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import java.io.IOException
import java.util.UUID
import javax.inject.Singleton
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.ntrip.NtripManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.NMEAGenerator
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.Transformation
import ralnetra.com.irobluetoothconnector.IroBluetoothReader
import ralnetra.com.irobluetoothconnector.IroBluetoothWriter
import ralnetra.com.irobluetoothconnector.messages.MsgGeneralResponse
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.geo.MsgGeoStream
import ralnetra.com.irobluetoothconnector.messages.geo.OnGeoStream
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripData
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripEvent
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripSourceTable
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgSIMStatus
import ralnetra.com.irobluetoothconnector.messages.gsm.OnNtripReceived
import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.logging.MsgLogging
import ralnetra.com.irobluetoothconnector.messages.nmea.MsgNMEA
import ralnetra.com.irobluetoothconnector.messages.nmea.NMEAType
import ralnetra.com.irobluetoothconnector.messages.oper.MsgOperation
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.radio.OnRadioMessageReceived
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConfig
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgAdvancedSatInfo
import ralnetra.com.irobluetoothconnector.messages.status.MsgAtlasTrackedSatellite
import ralnetra.com.irobluetoothconnector.messages.status.MsgBase
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline
import ralnetra.com.irobluetoothconnector.messages.status.MsgDOP
import ralnetra.com.irobluetoothconnector.messages.status.MsgEpoch
import ralnetra.com.irobluetoothconnector.messages.status.MsgOEM
import ralnetra.com.irobluetoothconnector.messages.status.MsgPosition
import ralnetra.com.irobluetoothconnector.messages.status.MsgRTKResetStatus
import ralnetra.com.irobluetoothconnector.messages.status.MsgSOL
import ralnetra.com.irobluetoothconnector.messages.status.MsgSatellite
import ralnetra.com.irobluetoothconnector.messages.status.MsgSigma
import ralnetra.com.irobluetoothconnector.messages.status.StatusMsg
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues
import ralnetra.com.irobluetoothconnector.messages.update.MsgUpdate
import ralnetra.com.irobluetoothconnector.messages.update.OnUpdateMessageReceived
import timber.log.Timber

@Singleton
class MyBluetoothService(
    listenerManager: ActivityRegisterManager,
    private val storageManager: StorageManager,
) :
    IroBluetoothReader.OnMessageReceived, OnRadioMessageReceived, OnTiltMessageReceived,
    OnLicenseMessageReceived, IroBluetoothReader.OnGeneralResponseReceived,
    OnUpdateMessageReceived, OnNtripReceived, OnGeoStream {

    /**
     * Private tags for the messages that reader callbacks post to mHandler. Each callback and the
     * matching handler branch must use the same constant, and values within one group must stay
     * distinct.
     */
    companion object {
        /**
         * Sub-codes carried in msg.arg1 of a MSG_TILT message, so the single MSG_TILT branch can
         * pick the right tilt callback.
         */
        private const val TILT_DIS = 1
        private const val TILT_RES = 2
        private const val TILT_STAT = 3
        private const val TILT_DATA = 4

        /**
         * Sub-codes carried in msg.arg1 of a MSG_RADIO message. msg.arg2 then holds the transmit
         * status, or 1/0 for the power flag.
         */
        private const val RADIO_CONFIG = 0
        private const val RADIO_STATUS = 1
        private const val RADIO_POWER = 2

        /**
         * Values for msg.what. MSG_DIS ends the connection, and the others select a listener
         * branch in mHandler.
         */
        private const val MSG_DIS = 1
        private const val MSG_POS_STAT = 2
        private const val MSG_SAT_STAT = 3
        private const val MSG_LOG_STAT = 5
        private const val MSG_LOG_CONF = 6
        private const val MSG_RADIO = 7
        private const val MSG_OPER = 8
        private const val MSG_RES_JSON = 9
        private const val MSG_TILT = 10
        private const val MSG_RTK_STAT = 11
        private const val MSG_Measuring = 12
        private const val MSG_LICENSE = 13
        private const val MSG_DEV_STAT = 14
        private const val MSG_GEN_RES = 15
        private const val MSG_GSM_SOURCE_TABLE = 16
        private const val MSG_GSM_NTRIP_EVENT = 17
        private const val MSG_GSM_NTRIP_DATA = 19
        private const val MSG_GSM_SIM_STATUS = 20
        private const val MSG_UPDATE_STATUS = 21
        private const val MSG_RTK_RESET_STATUS = 22
        private const val MSG_ADVANCED_SATELLITE_INFO = 25
        private const val MSG_LBAND_ATLAS_INFO = 26
        private const val MSG_LBAND_GEO_STREAM_INFO = 27

        /**
         * Selects which sigma fields MsgSigma reports: hrms2/vrms2 when the stored preference
         * equals "TWO" (the default), otherwise hrms/vrms. It is volatile because mHandler reads
         * it on the main thread while updateSigmaMode may write it elsewhere.
         */
        @Volatile
        private var SIGMA_IS_TWO = Prefs.getString("key_measure_sigma", "TWO") == "TWO"

        /**
         * Marker strings passed through CustomProgressDialog.update so that onUpdate can tell a
         * result apart from the socket object sent on the same channel.
         */
        private const val SUCCESS: String = "SUCCESS"
        private const val FAILED: String = "FAILED"

        /**
         * Call this after the sigma preference changes; otherwise the value read at class load
         * stays in effect.
         */
        fun updateSigmaMode() {
            SIGMA_IS_TWO =
                Prefs.getString("key_measure_sigma", "TWO") == "TWO"
        }

        // UUID for bluetooth connection
        private val MY_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
    }

    var isTilt = false
        set(value) {
            field = value
        }
    /**
     * The reader is created on the connection thread and stopped by disconnect. The writer stays
     * null until manageMyConnectedSocket succeeds, and while it is null writeData returns false
     * and sendRTCM2Device returns null.
     */
    private var mBluetoothReader: IroBluetoothReader? = null
    private var mWriter: IroBluetoothWriter? = null
    private var mmSocket: BluetoothSocket? = null

    /**
     * Set true in onUpdate before the reader thread starts, because that thread only begins
     * parsing when this flag is true. It is cleared in disconnect.
     */
    private var isConnected = false

    fun isConnected() = isConnected

    /*
    lastCorrectionType: this is the correction type in last RTK message.
    transformationEnable: if true transformation will be applied
    lastNMEA: last GGA sentence received
     */
    private var lastCorrectionType: String = ""
    /**
     * Loaded in init and re-read on each connect and updateTransformation. When true, MsgPosition
     * data goes through checkTransformation.
     */
    private var transformationEnable = false
    var lastNMEA: String? = null

    /**
     * Only resetOffset writes this value, and it writes the same 0.1f it starts with.
     */
    private var antennaOffset = 0.1f

    fun getAntennaOffset() = antennaOffset

    //listeners
    private var listenerStatus: OnIroTrackingChanged? = listenerManager as OnIroTrackingChanged
    private var connectionStat: OnBluetoothConnectionChanged? = listenerManager as OnBluetoothConnectionChanged
    private var listenerLogging: OnIroLoggingStatusChanged? = listenerManager as OnIroLoggingStatusChanged
    private var listenerIroConfig: OnIroLoggingConfigReceived? = listenerManager as OnIroLoggingConfigReceived
    private var listenerMeasuring: OnIroPositionDataReceived? = listenerManager as OnIroPositionDataReceived
    private var listenerRadio: OnRadioMessageReceived? = listenerManager as OnRadioMessageReceived
    private var listenerTilt: OnTiltMessageReceived? = listenerManager as OnTiltMessageReceived
    private var listenerGeneralResponse: IroBluetoothReader.OnGeneralResponseReceived? =
        listenerManager as IroBluetoothReader.OnGeneralResponseReceived
    private var listenerOper: OnIroStatusReceived? = listenerManager as OnIroStatusReceived
    private var listenerResponse: OnIroJsonResponseReceived? = listenerManager as OnIroJsonResponseReceived
    private var listenerLicense: OnLicenseMessageReceived? = listenerManager as OnLicenseMessageReceived
    private var listenerOEM: OnIroDeviceOEMReceived? = listenerManager as OnIroDeviceOEMReceived
    private var onNtripReceived: OnNtripReceived? = listenerManager as OnNtripReceived
    private var listenerUpdate: OnUpdateMessageReceived? = listenerManager as OnUpdateMessageReceived
    private var listenerAdvancedSatInfo: OnAdvancedSatelliteInfo? = listenerManager as OnAdvancedSatelliteInfo
    private var listenerLBandInfo: OnLBandInfo? = listenerManager as OnLBandInfo
    private var listenerRTKResetStatusReceived: OnRTKResetStatusReceived? =
        listenerManager as OnRTKResetStatusReceived

    /**
     * Built up piece by piece in mHandler: age and satelliteUsed from MsgSOL, epoch from MsgEpoch,
     * hrms/vrms from MsgSigma. A clone is posted whenever a ZDA sentence arrives, and it is reset
     * on disconnect.
     */
    private var positionStat: PositionStat? = PositionStat(0, 0, 0, 0f, 0f)
    /**
     * Starts as BASE and is replaced only by a non-status OperationConfig. It is attached to every
     * epoch reported to the logging listener.
     */
    private var currentOperationMode: OperationConfig.OperationMode? =
        OperationConfig.OperationMode.BASE

    /**
     * The nav mode ID from the most recent MsgRTK, stored so that MsgSOL callbacks, which lack it,
     * can report it. It stays 0 until the first RTK message arrives.
     */
    private var lastNavMode: Int = 0
    /**
     * An optional raw NMEA observer set by setNMEA. It is invoked directly from onNMEAReceived,
     * not through mHandler.
     */
    private var nmea: ((MsgNMEA) -> Unit)? = null


    /**
     * Runs on the main looper, so every listener call below happens on the UI thread whatever
     * thread posted the message. If listenerStatus is null it returns false and drops the message
     * unhandled. msg.obj is cast without checks, so each poster must send the type its branch
     * expects.
     */
    private val mHandler = Handler(Looper.getMainLooper()) { msg ->
        listenerStatus ?: return@Handler false
        when (msg.what) {
            MSG_OPER -> {
                val config = (msg.obj as OperationConfig)
                // Status replies only report success or failure. Returning here keeps them from
                // overwriting currentOperationMode.
                if (config.isStatus) {
                    listenerOper?.onOperationConfigResponseReceived(config.isSuccess)
                    return@Handler true
                }

                currentOperationMode = config.operationMode // keep the operation mode
                listenerOper?.onOperationConfigReceived(config)
            }
            MSG_SAT_STAT -> {
                val satStat = msg.obj as MsgSatellite
                // Passes the per-constellation counts plus the size of the full satellite array as
                // the total, then passes the whole message on for detail views.
                listenerStatus?.onSatelliteChanged(
                    satStat.gpsCount, satStat.galCount, satStat.gloCount, satStat.bdsCount,
                    satStat.satelliteArray.size
                )
                listenerStatus?.onSatelliteDataReceived(satStat)
            }
            // Posted by the reader thread when parsing ends, and by the speed watcher. Either way
            // the teardown runs here on the main thread and is reported as not user-initiated.
            MSG_DIS -> disconnect(false)
            MSG_POS_STAT -> listenerStatus?.onPositionStatusChanged(msg.obj as PositionStat)
            MSG_TILT -> {
                when (msg.arg1) {
                    TILT_DIS -> listenerTilt?.onTiltIsDisable()
                    TILT_RES -> listenerTilt?.onTiltCmdResponseReceived(msg.obj as Boolean)
                    // The four tilt status values travel bundled in a TiltStatHolder because a
                    // Message carries only one object besides its two int args.
                    TILT_STAT -> {
                        val s = msg.obj as OnTiltMessageReceived.TiltStatHolder
                        listenerTilt?.onTiltStatusReceived(
                            s.isValid, s.status,
                            s.calibrationStat, s.antH, s.error
                        )
                    }
                    TILT_DATA -> listenerTilt?.onTiltDataReceived(msg.obj as TiltValues)
                    else -> Timber.d("Unknown tilt message type in handler! ${msg.arg1}")
                }
            }
            MSG_RTK_STAT -> {
                val rtkStat = msg.obj as MsgRTK
                // Kept for later MsgSOL callbacks. The correction type is stored with null mapped
                // to "" so that checkTransformation can call contains on it safely.
                lastNavMode = rtkStat.getNavModeID()
                listenerStatus?.onNavModeChanged(rtkStat.getNavModeID())

                lastCorrectionType = rtkStat.correctionType ?: ""

                listenerMeasuring?.onRtkStatReceived(rtkStat)
            }
            MSG_LOG_CONF -> {
                val loggingStat = (msg.obj as MsgLogging)
                // Logging types 0–2 are forwarded by onDataLoggingReceived under MSG_LOG_CONF.
                // Types 3 and 4 arrive under MSG_LOG_STAT instead.
                when (loggingStat.type) {
                    // logging configuration
                    0 -> {
                        val iroConfig = loggingStat.iroConfig
                        iroConfig?.let { listenerIroConfig?.onConfigReceived(it) }
                    }
                    // response to a configuration change
                    1 -> {
                        listenerIroConfig?.onChangeConfigResponseReceived(
                            loggingStat.isSuccess,
                            loggingStat.responseCode
                        )
                    }
                    // logging status
                    2 -> {
                        val iroStatus = loggingStat.iroStatus
                        iroStatus?.let { listenerIroConfig?.onStatusReceived(it) }
                    }
                    else -> {
                        Timber.d("Unknown logging message in handler! ${loggingStat.type}")
                    }
                }
            }
            MSG_LOG_STAT -> {
                // arg1 is 0 for started, 1 for stopped and 2 for a failure. On failure, arg2 tells
                // which request failed: 0 for start, 1 for stop.
                when (msg.arg1) {
                    0 -> listenerLogging?.onBluetoothLoggingStarted()
                    1 -> listenerLogging?.onBluetoothLoggingStopped()
                    2 -> listenerLogging?.onBluetoothLoggingError(
                        msg.arg2,
                        msg.obj as MsgLogging
                    )
                    else -> Timber.d("Unknown message MSG_LOG_STAT in handler! ${msg.arg1}")
                }
            }
            MSG_Measuring -> {
                // onMsgReceived sends several status types under this one tag, so the concrete
                // class picks the branch. Several branches also update positionStat for the next
                // ZDA snapshot.
                when (msg.obj) {
                    is MsgPosition -> {
                        val data = msg.obj as MsgPosition
                        if (transformationEnable) {
                            checkTransformation(data)
                        } else {
                            listenerMeasuring?.onPositionReceived(
                                data.latitude,
                                data.longitude,
                                data.height
                            )
                        }
                    }
                    is MsgBase -> {
                        val data = msg.obj as MsgBase
                        listenerMeasuring?.onBaseInfoReceived(
                            data.latitude, data.longitude,
                            data.height
                        )
                    }
                    is MsgBaseline -> listenerMeasuring?.onBaselineInfoReceived(msg.obj as MsgBaseline)
                    is MsgDOP -> {
                        val data = msg.obj as MsgDOP
                        listenerMeasuring?.onDopInfoReceived(
                            data.hdop, data.vdop,
                            data.pdop, data.tdop
                        )
                    }
                    is MsgSOL -> {
                        val data = msg.obj as MsgSOL
                        listenerMeasuring?.onSatelliteStateReceived(
                            data.numSatsUsed, data.numSatsTracked,
                            data.ageOfDiff, lastNavMode, data.gpsWeek, data.gpsTimeOfWeek
                        )
                        positionStat?.age = data.ageOfDiff
                        positionStat?.satelliteUsed = data.numSatsUsed
                    }
                    is MsgEpoch -> {
                        val data = msg.obj as MsgEpoch
                        listenerMeasuring?.onSmartAntennaEpochChanged(data.epochNumber)
                        positionStat?.epoch = data.epochNumber
                        listenerLogging?.onBluetoothLoggingEpochReceived(
                            data.epochNumber,
                            currentOperationMode
                        )
                    }
                    is MsgSigma -> {
                        val data = msg.obj as MsgSigma
                        // Example: with the preference set to "TWO", a message whose hrms2 is 0.02
                        // reports 0.02 both to the listener and in positionStat, and its hrms
                        // field is ignored.
                        val hrms: Float = if (SIGMA_IS_TWO) data.hrms2 else data.hrms
                        val vrms = if (SIGMA_IS_TWO) data.vrms2 else data.vrms
                        listenerMeasuring?.onSigmaDataReceived(hrms, vrms)
                        positionStat?.hrms = hrms
                        positionStat?.vrms = vrms
                    }
                    is MsgOEM -> {
                        val data = msg.obj as MsgOEM
                        listenerOEM?.onOEMReceived(data)
                    }
                    else -> Timber.d("Unknown MSG_Measuring in handler! ${msg.obj}")
                }
            }
            // An arg1 outside the three radio codes falls through this when without any call or
            // log.
            MSG_RADIO -> when (msg.arg1) {
                RADIO_CONFIG -> listenerRadio?.onRadioConfigReceived(msg.obj as RadioConfig)
                RADIO_STATUS -> listenerRadio?.onRadioStatusReceived(msg.arg2)
                RADIO_POWER -> listenerRadio?.onRadioPowerReceived(msg.arg2 == 1)
            }
            MSG_RES_JSON -> listenerResponse?.onJsonResponse(msg.obj as RayCmdResponse)
            MSG_LICENSE -> listenerLicense?.onLicenseReceived(msg.obj as MsgLicense)
            MSG_DEV_STAT -> listenerOper?.onDeviceStatusReceived(msg.obj as IroDeviceStatus)
            MSG_GEN_RES -> listenerGeneralResponse?.onGenResponseReceived(msg.obj as MsgGeneralResponse)
            MSG_GSM_SOURCE_TABLE -> onNtripReceived?.onSourceTable(msg.obj as MsgNtripSourceTable)
            MSG_GSM_NTRIP_EVENT -> onNtripReceived?.onNtripEvent(msg.obj as MsgNtripEvent)
            MSG_GSM_NTRIP_DATA -> onNtripReceived?.onNtripData(msg.obj as MsgNtripData)
            MSG_GSM_SIM_STATUS -> onNtripReceived?.onSimStatus(msg.obj as MsgSIMStatus)
            MSG_UPDATE_STATUS -> listenerUpdate?.onUpdateStatus(msg.obj as MsgUpdate)
            MSG_ADVANCED_SATELLITE_INFO -> listenerAdvancedSatInfo?.onAdvancedSatelliteInfoReceived(msg.obj as MsgAdvancedSatInfo)
            MSG_LBAND_ATLAS_INFO -> listenerLBandInfo?.onAtlasTrackedSatelliteInfo(msg.obj as MsgAtlasTrackedSatellite)
            MSG_LBAND_GEO_STREAM_INFO -> listenerLBandInfo?.onGeoStreamReceived(msg.obj as MsgGeoStream)
            MSG_RTK_RESET_STATUS -> listenerRTKResetStatusReceived?.onRTKResetStatus(msg.obj as MsgRTKResetStatus)
            else -> Timber.d("unknown message point_class received in bluetooth service handler!")
        }
        return@Handler true
    }

    /**
     * Reads the project setting once at construction. connect and updateTransformation refresh it
     * later.
     */
    init {
        transformationEnable = storageManager.project.projectModel?.enableTransformation
            ?: false
    }

    /**
     * Converts the position with Transformation.toIRGD2010 only when the last correction type
     * contains NONE, SBAS, ATLAS or LBAND, ignoring case, so "sbas" matches too. Any other type
     * passes the coordinates through unchanged. Before any RTK message lastCorrectionType is "",
     * which matches none of them, so raw coordinates are sent.
     */
    private fun checkTransformation(data: MsgPosition) {
        if (lastCorrectionType.contains("NONE", true) ||
            lastCorrectionType.contains("SBAS", true) ||
            lastCorrectionType.contains("ATLAS", true) ||
            lastCorrectionType.contains("LBAND", true)
        ) {
            //Do transformation to IRGD2010
            val transformedData: Transformation.TransformedData
            transformedData =
                Transformation.toIRGD2010(data.latitude, data.longitude, data.height)
            listenerMeasuring?.onPositionReceived(
                transformedData.latitude,
                transformedData.longitude,
                transformedData.height
            )
        } else {
            listenerMeasuring?.onPositionReceived(
                data.latitude,
                data.longitude,
                data.height
            )
        }
    }

    /**
     * Refreshes the transformation flag, then resolves the address to a device and opens it with
     * the other overload. An empty address returns without calling handleOff or any listener. If
     * the adapter is off, only handleOff runs. getRemoteDevice throws IllegalArgumentException for
     * a string that is not a valid Bluetooth address.
     */
    fun connect(address: String, context: Context, handleOff: () -> Unit) {
        val project = storageManager.project.projectModel
        transformationEnable = project?.enableTransformation ?: false
        if (address.isEmpty()) return

        val mBluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (!mBluetoothAdapter.isEnabled) {
            handleOff.invoke()
            return
        }
        val device: BluetoothDevice? = mBluetoothAdapter.getRemoteDevice(address)

        device?.let { connect(it, context) }

    }

    /**
     * Opens an RFCOMM socket to the device inside a CustomProgressDialog and reports the result
     * through its update channel. On Android 12 and later, a missing BLUETOOTH_CONNECT permission
     * makes it return with no dialog and no callback.
     */
    fun connect(device: BluetoothDevice, context: Context) {

        val project = storageManager.project.projectModel
        transformationEnable = project?.enableTransformation ?: false
        if (device.address.isEmpty()) return
        val mProgressDialog = CustomProgressDialog(context)
        mProgressDialog.setStyle(ProgressDialog.STYLE_SPINNER)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val hasConnectPermission = ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            )
            if (hasConnectPermission != PackageManager.PERMISSION_GRANTED) {
                return
            }
        }
        mProgressDialog.setMessage(context.getString(R.string.connecting_to, device.name))
        mProgressDialog.setTitle(context.getString(R.string.please_wait))
        // The blocking socket connect runs in this block. If it fails, the socket is closed and
        // FAILED is sent. If it succeeds, the socket is sent first and SUCCESS second.
        mProgressDialog.setRun {
            var tmp: BluetoothSocket? = null

            // Get a BluetoothSocket to connect with the given BluetoothDevice.
            try {
                tmp = device.createRfcommSocketToServiceRecord(MY_UUID)

                // MY_UUID is the service record UUID declared in the companion. connect blocks
                // until the link is up or throws IOException.
                tmp.connect()
            } catch (e: IOException) {
                e.printStackTrace()
                try {
                    tmp?.close()
                } catch (e2: IOException) {
                    Timber.e(e2, "Could not close the client socket")
                }
                mProgressDialog.update(FAILED, false)
                return@setRun
            }

            mProgressDialog.update(tmp, false)
            mProgressDialog.update(SUCCESS, false)
        }
        mProgressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
            // The socket update must be handled before the connection is reported: it sets
            // isConnected and starts the reader. A failure reaches listeners as error code 0 with
            // an empty message.
            override fun onUpdate(passObject: Any?) {
                if (passObject is String) {
                    if (SUCCESS == passObject) {
                        connectionStat?.onBluetoothConnected(device)
                    } else if (FAILED == passObject) {
                        connectionStat?.onBluetoothError(device, "", 0)
                    }
                } else if (passObject is BluetoothSocket) {
                    // This must come before manageMyConnectedSocket, whose reader thread checks
                    // isConnected before parsing.
                    isConnected = true
                    manageMyConnectedSocket(passObject)
                }
            }
        })
        mProgressDialog.start()
    }

    // Closes the client socket and causes the thread to finish.
    fun disconnect(byUser: Boolean) {
        // Stopping the reader and resetting positionStat happen even with no socket. In that case
        // only the flag is cleared and listeners are not told. If close fails, error code 1 is
        // reported and socket, writer and flag are left as they were.
        mBluetoothReader?.stop()
        positionStat?.reset()
        if (mmSocket == null) {
            isConnected = false
            return
        }
        try {
            mmSocket?.close()
            isConnected = false
            mmSocket = null
            mWriter = null
            connectionStat?.onBluetoothDisconnect(byUser)
        } catch (e: IOException) {
            connectionStat?.onBluetoothError(null, e.message, 1)
            Timber.e(e, "Could not close the client socket")
        }

    }

    /**
     * Keeps the socket and creates the writer on the calling thread, then parses input on a new
     * thread. When parsing returns or throws, the thread posts MSG_DIS, so every ended stream
     * leads to disconnect(false) on the main thread.
     */
    private fun manageMyConnectedSocket(socket: BluetoothSocket) {

        mmSocket = socket

        try {
            mWriter = IroBluetoothWriter(socket.outputStream)
        } catch (e: IOException) {
            Timber.e(e, "Error occurred when creating output stream")
        }

        Thread {
            try {
                if (isConnected) {
                    val mInStream = socket.inputStream
                    // This service is passed as every listener the reader accepts. The reader's
                    // callbacks therefore land in the overrides below, which forward to mHandler.
                    mBluetoothReader = IroBluetoothReader(
                        mInStream, this,
                        this
                    )
                        .setRadioListener(this)
                        .setTiltListener(this)
                        .setLicenseListener(this)
                        .setNtripListener(this)
                        .setUpdateListener(this)
                        .setGeoStreamListener(this)

                    mBluetoothReader?.startParsing()
                }
            } catch (e: IOException) {
                // An IOException after a deliberate disconnect is expected once the socket is
                // closed, so it is logged only while still connected.
                if (isConnected) Timber.e(e, "Error occurred when creating input stream")
            }
            mHandler.obtainMessage(MSG_DIS).sendToTarget()

        }.apply { start() }

    }

    /**
     * Routes status messages by their numeric type. The listed measurement types share
     * MSG_Measuring and are told apart later by class. Any type not listed here is dropped.
     */
    override fun onMsgReceived(msg: StatusMsg) {
        val type = msg.type
        when (type) {
            // measurement messages
            61, 63, 64, 66, 67, 75, 76, 78 -> mHandler.obtainMessage(
                MSG_Measuring,
                msg
            ).sendToTarget()
            59 -> mHandler.obtainMessage(MSG_SAT_STAT, msg).sendToTarget()
            82 -> mHandler.obtainMessage(MSG_LBAND_ATLAS_INFO, msg)
                .sendToTarget()
            83 -> mHandler.obtainMessage(MSG_ADVANCED_SATELLITE_INFO, msg)
                .sendToTarget()
            81 -> mHandler.obtainMessage(MSG_RTK_RESET_STATUS, msg)
                .sendToTarget()
        }
    }

    fun setNMEA(nmea: (MsgNMEA) -> Unit) {
        this.nmea = nmea
    }

    /**
     * Called from the reader, not the handler, so the NMEA observer and NtripManager run on the
     * thread that delivers it. GGA goes to NtripManager either way; in tilt mode it first passes
     * through NMEAGenerator.updateNMEA, and a null result sends nothing.
     */
    override fun onNMEAReceived(nmea: MsgNMEA) {
        this@MyBluetoothService.nmea?.invoke(nmea)

        if (isTilt && nmea.nmeaType == NMEAType.GGA) {
            val n = NMEAGenerator.updateNMEA(nmea.nmea)
            n?.let { NtripManager.sendGGA(it) }
        } else if (nmea.nmeaType == NMEAType.GGA) {
            NtripManager.sendGGA(nmea.nmea)
        }

        if (nmea.nmeaType == NMEAType.ZDA)
            // A ZDA sentence is the trigger for publishing the accumulated position status. The
            // clone is posted rather than the live object that mHandler keeps updating.
            mHandler.obtainMessage(MSG_POS_STAT, positionStat?.clone()).sendToTarget()

        if (nmea.nmeaType == NMEAType.GGA)
            // Stores the raw GGA sentence, even in tilt mode where the corrected version went to
            // NtripManager.
            this@MyBluetoothService.lastNMEA = nmea.nmea
    }

    override fun onRTKReceived(rtkStat: MsgRTK) {
        mHandler.obtainMessage(MSG_RTK_STAT, rtkStat).sendToTarget()
    }

    override fun onCommandResponseReceived(response: RayCmdResponse) {
        mHandler.obtainMessage(MSG_RES_JSON, response).sendToTarget()
    }

    /**
     * Types 0–2 carry configuration or status and go to the MSG_LOG_CONF branch. Types 3 and 4 are
     * start and stop replies, mapped to MSG_LOG_STAT sub-codes. Any other type is ignored.
     */
    override fun onDataLoggingReceived(logging: MsgLogging) {
        when (logging.type) {
            0,
            1,
            2 -> mHandler.obtainMessage(MSG_LOG_CONF, logging)
                .sendToTarget()
            // logging start response
            3 -> {
                if (logging.isSuccess)
                    mHandler.obtainMessage(MSG_LOG_STAT, 0, 0).sendToTarget()
                else
                    mHandler.obtainMessage(MSG_LOG_STAT, 2, 0, logging).sendToTarget()
            }
            // logging stop response
            4 -> if (logging.isSuccess) {
                // A successful stop restarts the epoch count in the position status at 0.
                positionStat?.epoch = 0
                mHandler.obtainMessage(MSG_LOG_STAT, 1, 0).sendToTarget()
            } else {
                mHandler.obtainMessage(MSG_LOG_STAT, 2, 1, logging).sendToTarget()
            }
        }

    }

    override fun onOperationDataReceived(config: OperationConfig) {
        mHandler.obtainMessage(MSG_OPER, config).sendToTarget()
    }

    override fun onIroDeviceStatusReceived(status: IroDeviceStatus) {
        mHandler.obtainMessage(MSG_DEV_STAT, status).sendToTarget()
    }

    /**
     * Unlike writeData, this does not check isConnected. It returns null when no writer exists,
     * otherwise whatever writeRTCM reports.
     */
    fun sendRTCM2Device(bytes: ByteArray): Boolean? {
        return mWriter?.writeRTCM(bytes)
    }

    /**
     * Returns true only when connected, a writer exists and writeData reported true. A null writer
     * or a false result both give false.
     */
    fun writeData(data: ByteArray, dataType: Int): Boolean {
        if (isConnected) {
            val b = mWriter?.writeData(data, dataType)
            return b == true
        }
        return false
    }

    override fun onRadioConfigReceived(config: RadioConfig) {
        mHandler.obtainMessage(MSG_RADIO, RADIO_CONFIG, 0, config).sendToTarget()
    }

    /**
     * No object is attached. The status travels in arg2, and the MSG_RADIO branch reads it from
     * there.
     */
    override fun onRadioStatusReceived(transmitStatus: Int) {
        mHandler.obtainMessage(MSG_RADIO, RADIO_STATUS, transmitStatus).sendToTarget()
    }

    override fun onRadioPowerReceived(isPowerOn: Boolean) {
        mHandler.obtainMessage(MSG_RADIO, RADIO_POWER, if (isPowerOn) 1 else 0).sendToTarget()
    }

    override fun onTiltIsDisable() {
        mHandler.obtainMessage(MSG_TILT, TILT_DIS, 0).sendToTarget()
    }

    override fun onTiltCmdResponseReceived(isSuccess: Boolean) {
        mHandler.obtainMessage(MSG_TILT, TILT_RES, 0, isSuccess).sendToTarget()
    }

    override fun onTiltStatusReceived(
        isValid: Boolean, status: TiltStatus,
        calibrationStat: Int, height: Float, error: Int
    ) {
        val s = OnTiltMessageReceived.TiltStatHolder(
            isValid,
            status, calibrationStat, height, error
        )
        mHandler.obtainMessage(MSG_TILT, TILT_STAT, 0, s).sendToTarget()
    }

    override fun onTiltDataReceived(values: TiltValues) {
        mHandler.obtainMessage(MSG_TILT, TILT_DATA, 0, values).sendToTarget()
    }

    override fun onLicenseReceived(license: MsgLicense) {
        mHandler.obtainMessage(MSG_LICENSE, license).sendToTarget()
    }

    override fun onGeoStreamReceived(msgStream: MsgGeoStream) {
        mHandler.obtainMessage(MSG_LBAND_GEO_STREAM_INFO, msgStream).sendToTarget()
    }

    /**
     * Starts a polling thread each time it is called. It reads the reader's speed once a second
     * until the connection drops or the reader is null. Each reading below 100 decrements a
     * counter that starts at 6, and any reading at or above 100 resets it to 6.
     */
    fun enableSpeedWatcher() {
        Thread(
            object : Runnable {
                override fun run() {
                    var counter = 6
                    var speed: Double

                    while (isConnected && mBluetoothReader != null) {
                        speed = mBluetoothReader!!.speed
                        counter = if (speed < 100) {
                            counter--
                            counter
                        } else {
                            6
                        }

                        // Example: three slow readings after a reset take the counter 6→5→4 by the
                        // second one, which raises the warning. Continued slow readings reach -1
                        // on the seventh, and from then on MSG_DIS is posted on each pass until
                        // the loop sees isConnected turn false.
                        if (counter == 4) {
                            warning()
                        }
                        try {
                            Thread.sleep(1000)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        if (counter < 0) {
                            mHandler.obtainMessage(MSG_DIS).sendToTarget()
                        }
                    }
                }

                // Calls the connection listener directly from the watcher thread, not through
                // mHandler, with error code 2.
                private fun warning() {
                    connectionStat?.onBluetoothError(null, "", 2)
                }
            }).start()
    }

    override fun onGenResponseReceived(msg: MsgGeneralResponse) {
        mHandler.obtainMessage(MSG_GEN_RES, msg).sendToTarget()
    }

    override fun onNtripData(ntripData: MsgNtripData) {
        mHandler.obtainMessage(MSG_GSM_NTRIP_DATA, ntripData).sendToTarget()
    }

    override fun onNtripEvent(ntripEvent: MsgNtripEvent) {
        mHandler.obtainMessage(MSG_GSM_NTRIP_EVENT, ntripEvent).sendToTarget()
    }

    override fun onSourceTable(sourceTable: MsgNtripSourceTable) {
        mHandler.obtainMessage(MSG_GSM_SOURCE_TABLE, sourceTable).sendToTarget()
    }

    override fun onSimStatus(simStatus: MsgSIMStatus) {
        mHandler.obtainMessage(MSG_GSM_SIM_STATUS, simStatus).sendToTarget()
    }

    override fun onUpdateStatus(msgUpdate: MsgUpdate) {
        mHandler.obtainMessage(MSG_UPDATE_STATUS, msgUpdate).sendToTarget()
    }

    fun resetOffset() {
        antennaOffset = 0.1f
    }

    /**
     * Sends four requests and ignores the write results, so nothing is sent while disconnected.
     * The answers come back asynchronously through the reader callbacks above rather than as
     * return values.
     */
    fun requestDeviceStatus() {
        writeData(MsgLogging.crateConfigRequest(), 7)
        writeData(MsgLogging.crateGetStatRequest(), 7)

        writeData(
            MsgOperation.createGetConfigCMD(),
            8
        )
        writeData(
            "status".toByteArray(),
            12
        )
    }

    /**
     * Shows a warning dialog and returns false when there is no connection. Callers are expected
     * to stop there. When connected, it returns true with no UI.
     */
    fun checkBluetoothConnection(mContext: Context): Boolean {
        if (!isConnected) {
            val builder = CustomDialog(
                mContext,
                R.string.warning,
                R.style.Theme_AppCompat_Dialog_Alert,
                mode = CustomDialog.DialogMode.ALERT
            )
            val warningString = mContext.getString(R.string.disconnect_ant_msg)
            builder.addItem(ItemTextView(warningString))

            builder.addItem(ItemButtons(mContext.getString(R.string.back)) {
                builder.dismiss()
            })

            builder.show()
            return false
        }
        return true
    }

    /**
     * Reports the teardown to listeners as user-initiated.
     */
    fun stop() {
        disconnect(true)
        mBluetoothReader?.stop()
    }

    /**
     * Call this after the project's transformation setting changes. Otherwise the flag is
     * refreshed only on connect.
     */
    fun updateTransformation() {
        val project = storageManager.project.projectModel
        transformationEnable = project?.enableTransformation ?: false
    }
}
