/*
 * Builds OemViewModel from providers of the Bluetooth service, activity registration manager and
 * OEMUpdater. The providers are stored untouched at construction. get() resolves each one once per
 * call and hands the results to newInstance(), which holds the only constructor call.
 */
package net.ralnetra.raysurvey.ui.oem;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.update.OEMUpdater;

public final class OemViewModel_Factory implements Factory<OemViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  private final Provider<OEMUpdater> oemUpdaterProvider;

  public OemViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<OEMUpdater> oemUpdaterProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
    this.oemUpdaterProvider = oemUpdaterProvider;
  }

  @Override
  public OemViewModel get() {
    // Argument order follows the fields and must match OemViewModel's constructor parameters.
    return newInstance(bluetoothServiceProvider.get(), registerManagerProvider.get(), oemUpdaterProvider.get());
  }

  /**
   * Returns a fresh factory on each call, taking the same arguments in the same order as the
   * public constructor.
   */
  public static OemViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<OEMUpdater> oemUpdaterProvider) {
    return new OemViewModel_Factory(bluetoothServiceProvider, registerManagerProvider, oemUpdaterProvider);
  }

  /**
   * Constructs directly from ready instances, bypassing the providers.
   */
  public static OemViewModel newInstance(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager, OEMUpdater oemUpdater) {
    return new OemViewModel(bluetoothService, registerManager, oemUpdater);
  }
}
