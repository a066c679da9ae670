/*
 * Constructs SerialPortViewModel objects from providers of the Bluetooth service and the activity
 * register manager. create keeps the two providers and calls neither of them. Each get then draws
 * one value from each provider and passes them to newInstance, which calls the constructor.
 */
package net.ralnetra.raysurvey.ui.serialport;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;

public final class SerialPortViewModel_Factory implements Factory<SerialPortViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public SerialPortViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  @Override
  public SerialPortViewModel get() {
    // Nothing is cached between calls: both providers are queried again and a new view model is
    // returned each time, so sharing of the two dependencies is decided by the providers' scope.
    return newInstance(bluetoothServiceProvider.get(), registerManagerProvider.get());
  }

  public static SerialPortViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new SerialPortViewModel_Factory(bluetoothServiceProvider, registerManagerProvider);
  }

  /**
   * Builds the view model directly from dependencies the caller already holds, skipping provider
   * lookup.
   */
  public static SerialPortViewModel newInstance(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager) {
    return new SerialPortViewModel(bluetoothService, registerManager);
  }
}
