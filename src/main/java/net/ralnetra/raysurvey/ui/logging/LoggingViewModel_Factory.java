/*
 * Builds LoggingViewModel instances for Dagger from a Bluetooth service provider and an activity
 * register manager provider. The providers are kept rather than their values, so both dependencies
 * are resolved only when get() runs. Each get() yields a new view model, while newInstance() lets
 * callers that already hold the two values skip the providers.
 */
package net.ralnetra.raysurvey.ui.logging;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;

public final class LoggingViewModel_Factory implements Factory<LoggingViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public LoggingViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  /**
   * Each call asks both providers for a value and constructs a new view model, passing them in
   * constructor argument order.
   */
  @Override
  public LoggingViewModel get() {
    return newInstance(bluetoothServiceProvider.get(), registerManagerProvider.get());
  }

  /**
   * Static counterpart of the constructor; it wraps the providers without calling them.
   */
  public static LoggingViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new LoggingViewModel_Factory(bluetoothServiceProvider, registerManagerProvider);
  }

  /**
   * The one place that calls the LoggingViewModel constructor.
   */
  public static LoggingViewModel newInstance(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager) {
    return new LoggingViewModel(bluetoothService, registerManager);
  }
}
