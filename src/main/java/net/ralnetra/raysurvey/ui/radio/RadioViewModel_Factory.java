/*
 * Builds RadioViewModel instances for Dagger from two providers, one for MyBluetoothService and
 * one for ActivityRegisterManager, kept in final fields. get takes a value from each provider and
 * hands both to newInstance, which invokes the constructor; create only wraps the providers.
 */
package net.ralnetra.raysurvey.ui.radio;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;

public final class RadioViewModel_Factory implements Factory<RadioViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public RadioViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  /**
   * Providers are consulted on every call, so sharing of the Bluetooth service and register
   * manager follows the providers' scope.
   */
  @Override
  public RadioViewModel get() {
    return newInstance(bluetoothServiceProvider.get(), registerManagerProvider.get());
  }

  public static RadioViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new RadioViewModel_Factory(bluetoothServiceProvider, registerManagerProvider);
  }

  /**
   * Direct construction path that bypasses providers; argument order matches the constructor call.
   */
  public static RadioViewModel newInstance(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager) {
    return new RadioViewModel(bluetoothService, registerManager);
  }
}
