/*
 * Creates AboutViewModel instances from a MyBluetoothService and an ActivityRegisterManager. get()
 * resolves both providers on every call and hands the results to newInstance, which calls the
 * constructor. create() wraps a new factory around the given providers and caches no view model.
 */
package net.ralnetra.raysurvey.ui.about;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;

public final class AboutViewModel_Factory implements Factory<AboutViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public AboutViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  @Override
  public AboutViewModel get() {
    // Arguments are fetched in constructor order: the Bluetooth service first, then the register
    // manager.
    return newInstance(bluetoothServiceProvider.get(), registerManagerProvider.get());
  }

  public static AboutViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new AboutViewModel_Factory(bluetoothServiceProvider, registerManagerProvider);
  }

  public static AboutViewModel newInstance(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager) {
    // Called directly, newInstance bypasses the providers, so a caller can pass objects it already
    // holds.
    return new AboutViewModel(bluetoothService, registerManager);
  }
}
