/*
 * Turns Bluetooth service callbacks into LiveData for the device screen and forwards connect,
 * disconnect and status requests to MyBluetoothService. The instance registers itself with
 * ActivityRegisterManager at construction and unregisters in onCleared, so callbacks reach it only
 * while the ViewModel lives. Every callback uses postValue, so it may run on any thread.
 * Connection events and errors share errorCount under a lock on the ViewModel. After repeated
 * errors, the default Bluetooth adapter is turned off and back on in a coroutine.
 */
package net.ralnetra.raysurvey.ui.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroDeviceOEMReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet

import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.status.MsgOEM

@HiltViewModel
class DeviceViewModel @Inject constructor(
   private val bluetoothService: MyBluetoothService,
   private val registerManager: ActivityRegisterManager,
   private val measureManager: MeasureManager
) : ViewModel(), OnBluetoothConnectionChanged, OnIroDeviceOEMReceived, OnIroStatusReceived {

   /**
    * Errors seen since the last connect, disconnect or adapter restart; read and written only
    * inside synchronized blocks on this ViewModel.
    */
   private var errorCount = 0
   /**
    * Running adapter restart, if any; checked so that a burst of errors starts only one restart.
    */
   private var restartJob: Job? = null

   //on connected device
   private val _connected: MutableLiveData<BluetoothDevice> = propSet<BluetoothDevice>()
   val connected: LiveData<BluetoothDevice> = propGet(_connected)

   //on disconnect
   private val _disconnect: MutableLiveData<Boolean> = propSet<Boolean>()
   val disconnect: LiveData<Boolean> = propGet(_disconnect)

   // on device error
   private val _deviceError: MutableLiveData<BluetoothDevice> = propSet<BluetoothDevice>()
   val deviceError: LiveData<BluetoothDevice> = propGet(_deviceError)

   // on oem receive
   private val _oemData: MutableLiveData<MsgOEM> = propSet<MsgOEM>()
   val oemData: LiveData<MsgOEM> = propGet(_oemData)

   // on iro device status receive
   private val _iroDeviceStatus: MutableLiveData<IroDeviceStatus> = propSet<IroDeviceStatus>()
   val iroDeviceStatus: LiveData<IroDeviceStatus> = propGet(_iroDeviceStatus)


   /**
    * Registration must happen before any callback can be delivered; onCleared undoes it.
    */
   init {
      registerManager.register(this)
   }

   override fun onCleared() {
      registerManager.unregister(this)
      super.onCleared()
   }

   override fun onBluetoothConnected(device: BluetoothDevice) {
      _connected.postValue(device)
      // A successful connection clears the error streak, so an earlier single error does not
      // combine with a later one to trigger a restart.
      synchronized(this) { errorCount = 0 }
   }

   override fun onBluetoothDisconnect(byUser: Boolean) {
      _disconnect.postValue(byUser)
      synchronized(this) { errorCount = 0 }
   }

   /**
    * Required by the implemented callback interface; the config is ignored here.
    */
   override fun onOperationConfigReceived(config: OperationConfig) {}

   override fun onOperationConfigResponseReceived(isSuccess: Boolean) {}

   override fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int) {
      // A null device posts nothing to deviceError, but the error still counts below.
      device?.let { _deviceError.postValue(it) }
      synchronized(this) {
         errorCount++
         // restart the adapter after repeated errors
         if (errorCount > 1 && restartJob?.isActive != true)
            // Trace: the first error makes errorCount 1 and nothing restarts; the second makes it
            // 2 and launches the restart; further errors while the job is active only raise the
            // count.
            restartJob = viewModelScope.launch(Dispatchers.IO) {
               BluetoothAdapter.getDefaultAdapter().disable()
               delay(2000)
               BluetoothAdapter.getDefaultAdapter().enable()
               // Locks on the ViewModel explicitly, because inside the coroutine this would refer
               // to the coroutine scope.
               synchronized(this@DeviceViewModel) { errorCount = 0 }
            }
      }
   }

   fun isConnectedDevice(): Boolean {
      return bluetoothService.isConnected()
   }

   fun connect(device: BluetoothDevice, context: Context) {
      bluetoothService.connect(device, context)
   }

   fun disconnect(byUser: Boolean) {
      bluetoothService.disconnect(byUser)
   }

   fun getDeviceStatus() {
      // Only sends the request and returns nothing; iroDeviceStatus changes only when
      // onDeviceStatusReceived is called.
      bluetoothService.writeData("status".toByteArray(), 12)
   }

   override fun onOEMReceived(oem: MsgOEM) {
      _oemData.postValue(oem)
   }

   override fun onDeviceStatusReceived(status: IroDeviceStatus) {
      _iroDeviceStatus.postValue(status)
   }

   fun onTiltIsDisable() {
      measureManager.onTiltIsDisable()
   }
}
