/*
 * Creates SatelliteViewModel objects from a Bluetooth service provider and an activity register
 * manager provider. Calling create only wraps the two providers. Each later get asks both
 * providers for a value and passes them to newInstance, which calls the constructor directly.
 */
package net.ralnetra.raysurvey.ui.satellite;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;

public final class SatelliteViewModel_Factory implements Factory<SatelliteViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public SatelliteViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  @Override
  public SatelliteViewModel get() {
    // No caching happens here: every call fetches from both providers again and builds a fresh
    // view model, so any sharing of the Bluetooth service or manager comes from the providers' own
    // scoping.
    return newInstance(bluetoothServiceProvider.get(), registerManagerProvider.get());
  }

  public static SatelliteViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new SatelliteViewModel_Factory(bluetoothServiceProvider, registerManagerProvider);
  }

  /**
   * Useful when both dependencies are already in hand, since it skips the providers entirely.
   */
  public static SatelliteViewModel newInstance(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager) {
    return new SatelliteViewModel(bluetoothService, registerManager);
  }
}
