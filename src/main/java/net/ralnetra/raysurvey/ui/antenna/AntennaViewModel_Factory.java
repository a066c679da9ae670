/*
 * Creates AntennaViewModel instances from a MyBluetoothService and an ActivityRegisterManager.
 * Each get() call pulls fresh values from both providers and passes them to newInstance, which
 * calls the constructor. create() builds a new factory around the given providers and stores no
 * view model.
 */
package net.ralnetra.raysurvey.ui.antenna;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;

public final class AntennaViewModel_Factory implements Factory<AntennaViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public AntennaViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  @Override
  public AntennaViewModel get() {
    // The providers are read in constructor order: the Bluetooth service first, then the register
    // manager.
    return newInstance(bluetoothServiceProvider.get(), registerManagerProvider.get());
  }

  public static AntennaViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new AntennaViewModel_Factory(bluetoothServiceProvider, registerManagerProvider);
  }

  public static AntennaViewModel newInstance(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager) {
    // Calling newInstance directly skips the providers, so a caller can supply objects it already
    // has.
    return new AntennaViewModel(bluetoothService, registerManager);
  }
}
