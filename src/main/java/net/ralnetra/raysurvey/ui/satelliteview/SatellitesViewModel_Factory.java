/*
 * Produces SatellitesViewModel objects from two providers: the Bluetooth service and the activity
 * register manager. The create method stores the providers without touching them. When get runs,
 * it fetches one value from each provider and forwards them to newInstance, which invokes the
 * constructor.
 */
package net.ralnetra.raysurvey.ui.satelliteview;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;

public final class SatellitesViewModel_Factory implements Factory<SatellitesViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public SatellitesViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  @Override
  public SatellitesViewModel get() {
    // Every call asks the two providers again and constructs a separate view model; whether the
    // Bluetooth service and manager are shared across those view models depends on the providers'
    // scope.
    return newInstance(bluetoothServiceProvider.get(), registerManagerProvider.get());
  }

  public static SatellitesViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new SatellitesViewModel_Factory(bluetoothServiceProvider, registerManagerProvider);
  }

  /**
   * Callers that already have both dependencies can build the view model here without any
   * provider.
   */
  public static SatellitesViewModel newInstance(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager) {
    return new SatellitesViewModel(bluetoothService, registerManager);
  }
}
