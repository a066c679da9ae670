/*
 * Creates LbandViewModel objects when Dagger asks for them. The factory keeps two providers. Each
 * get() call takes one value from each, the ActivityRegisterManager first and the
 * MyBluetoothService second, and passes them to newInstance. newInstance calls the view model
 * constructor with the arguments in that same order. create only wraps the providers in a new
 * factory.
 */
package net.ralnetra.raysurvey.ui.lband;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;

public final class LbandViewModel_Factory implements Factory<LbandViewModel> {
  private final Provider<ActivityRegisterManager> registerManagerProvider;

  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  public LbandViewModel_Factory(Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    this.registerManagerProvider = registerManagerProvider;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
  }

  /**
   * Builds a new view model on every call and never reuses one, so any sharing depends on what the
   * providers return.
   */
  @Override
  public LbandViewModel get() {
    return newInstance(registerManagerProvider.get(), bluetoothServiceProvider.get());
  }

  public static LbandViewModel_Factory create(
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    return new LbandViewModel_Factory(registerManagerProvider, bluetoothServiceProvider);
  }

  public static LbandViewModel newInstance(ActivityRegisterManager registerManager,
      MyBluetoothService bluetoothService) {
    return new LbandViewModel(registerManager, bluetoothService);
  }
}
