/*
 * Creates GSMSettingViewModel objects when Dagger asks for them. The factory keeps two providers.
 * Each get() call takes one value from each, the ActivityRegisterManager first and the
 * MyBluetoothService second, and passes them to newInstance. newInstance calls the view model
 * constructor with the arguments in that same order. create only wraps the providers in a new
 * factory.
 */
package net.ralnetra.raysurvey.ui.gsm;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;

public final class GSMSettingViewModel_Factory implements Factory<GSMSettingViewModel> {
  private final Provider<ActivityRegisterManager> registerManagerProvider;

  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  public GSMSettingViewModel_Factory(
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    this.registerManagerProvider = registerManagerProvider;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
  }

  /**
   * Nothing is cached, so every call returns a new view model; whether the dependencies are shared
   * depends on what the providers return.
   */
  @Override
  public GSMSettingViewModel get() {
    return newInstance(registerManagerProvider.get(), bluetoothServiceProvider.get());
  }

  public static GSMSettingViewModel_Factory create(
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    return new GSMSettingViewModel_Factory(registerManagerProvider, bluetoothServiceProvider);
  }

  public static GSMSettingViewModel newInstance(ActivityRegisterManager registerManager,
      MyBluetoothService bluetoothService) {
    return new GSMSettingViewModel(registerManager, bluetoothService);
  }
}
