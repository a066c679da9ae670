/*
 * Creates LogFilesViewModel objects when Dagger asks for them. The factory keeps two providers.
 * Each get() call takes one value from each, the MyBluetoothService first and the
 * ActivityRegisterManager second, and passes them to newInstance. newInstance calls the view model
 * constructor with the arguments in that order, the reverse of the GSM and L-band factories.
 * create only wraps the providers.
 */
package net.ralnetra.raysurvey.ui.logfiles;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;

public final class LogFilesViewModel_Factory implements Factory<LogFilesViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public LogFilesViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  /**
   * Nothing is cached, so every call returns a new view model whose dependencies are whatever the
   * providers currently return.
   */
  @Override
  public LogFilesViewModel get() {
    return newInstance(bluetoothServiceProvider.get(), registerManagerProvider.get());
  }

  public static LogFilesViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new LogFilesViewModel_Factory(bluetoothServiceProvider, registerManagerProvider);
  }

  public static LogFilesViewModel newInstance(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager) {
    return new LogFilesViewModel(bluetoothService, registerManager);
  }
}
