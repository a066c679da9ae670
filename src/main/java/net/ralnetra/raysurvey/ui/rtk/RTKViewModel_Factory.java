/*
 * Builds RTKViewModel objects from two providers, one for the Bluetooth service and one for the
 * activity register manager. The static create only stores the providers and calls neither; get
 * later pulls one value from each and hands both to newInstance, which runs the view model
 * constructor.
 */
package net.ralnetra.raysurvey.ui.rtk;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;

public final class RTKViewModel_Factory implements Factory<RTKViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public RTKViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  @Override
  public RTKViewModel get() {
    // Both providers are asked again on every call, so each call yields a new view model, and
    // whether its two dependencies are shared depends on how those providers are scoped.
    return newInstance(bluetoothServiceProvider.get(), registerManagerProvider.get());
  }

  public static RTKViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new RTKViewModel_Factory(bluetoothServiceProvider, registerManagerProvider);
  }

  /**
   * Lets callers that already hold both dependencies build the view model without going through
   * providers.
   */
  public static RTKViewModel newInstance(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager) {
    return new RTKViewModel(bluetoothService, registerManager);
  }
}
