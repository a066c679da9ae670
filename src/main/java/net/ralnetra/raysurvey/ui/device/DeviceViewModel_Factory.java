/*
 * Builds DeviceViewModel instances for Dagger from three providers: the Bluetooth service, the
 * activity register manager and the measure manager. get pulls one value from each provider per
 * call and passes them to newInstance, which calls the DeviceViewModel constructor.
 */
package net.ralnetra.raysurvey.ui.device;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.manager.measuring.MeasureManager;

public final class DeviceViewModel_Factory implements Factory<DeviceViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  private final Provider<MeasureManager> measureManagerProvider;

  public DeviceViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MeasureManager> measureManagerProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
    this.measureManagerProvider = measureManagerProvider;
  }

  @Override
  public DeviceViewModel get() {
    // Each call queries all three providers again, so sharing of those objects between view models
    // is decided by the providers' scoping; argument order follows the constructor.
    return newInstance(bluetoothServiceProvider.get(), registerManagerProvider.get(), measureManagerProvider.get());
  }

  /**
   * Returns a new factory on each call.
   */
  public static DeviceViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MeasureManager> measureManagerProvider) {
    return new DeviceViewModel_Factory(bluetoothServiceProvider, registerManagerProvider, measureManagerProvider);
  }

  /**
   * Usable directly when the three dependencies are already at hand.
   */
  public static DeviceViewModel newInstance(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager, MeasureManager measureManager) {
    return new DeviceViewModel(bluetoothService, registerManager, measureManager);
  }
}
