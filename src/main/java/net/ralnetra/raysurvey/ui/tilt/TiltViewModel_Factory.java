/*
 * Builds TiltViewModel objects for Dagger from two providers, one for the Bluetooth service and
 * one for the register manager. create wraps the providers in a factory, and get resolves both and
 * passes the values to newInstance, the only place the constructor is called.
 */
package net.ralnetra.raysurvey.ui.tilt;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;

public final class TiltViewModel_Factory implements Factory<TiltViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public TiltViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  @Override
  public TiltViewModel get() {
    // Each call asks both providers again and returns a new view model. Whether the two
    // dependencies are shared across calls depends on the providers' scope.
    return newInstance(bluetoothServiceProvider.get(), registerManagerProvider.get());
  }

  public static TiltViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new TiltViewModel_Factory(bluetoothServiceProvider, registerManagerProvider);
  }

  public static TiltViewModel newInstance(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager) {
    return new TiltViewModel(bluetoothService, registerManager);
  }
}
