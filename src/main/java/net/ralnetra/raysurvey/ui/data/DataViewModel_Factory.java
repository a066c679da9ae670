/*
 * Builds DataViewModel instances for Dagger. The constructor or create stores four providers, and
 * each get call pulls one value from every provider in a fixed order. It then hands those values
 * to newInstance, which calls the DataViewModel constructor. newInstance can also be called
 * directly with ready objects, skipping the providers.
 */
package net.ralnetra.raysurvey.ui.data;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.manager.measuring.MeasureManager;
import net.ralnetra.raysurvey.storage.StorageManager;

public final class DataViewModel_Factory implements Factory<DataViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<StorageManager> storageManagerProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  private final Provider<MeasureManager> measureManagerProvider;

  public DataViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<StorageManager> storageManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MeasureManager> measureManagerProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.registerManagerProvider = registerManagerProvider;
    this.measureManagerProvider = measureManagerProvider;
  }

  @Override
  public DataViewModel get() {
    // Asks each provider on every call, so whether the same service objects are reused depends on
    // how the providers are scoped, not on this factory. The argument order must match the
    // DataViewModel constructor.
    return newInstance(bluetoothServiceProvider.get(), storageManagerProvider.get(), registerManagerProvider.get(), measureManagerProvider.get());
  }

  /**
   * Static entry point equal to the constructor; it keeps no cache, so each call yields a separate
   * factory.
   */
  public static DataViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<StorageManager> storageManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MeasureManager> measureManagerProvider) {
    return new DataViewModel_Factory(bluetoothServiceProvider, storageManagerProvider, registerManagerProvider, measureManagerProvider);
  }

  public static DataViewModel newInstance(MyBluetoothService bluetoothService,
      StorageManager storageManager, ActivityRegisterManager registerManager,
      MeasureManager measureManager) {
    return new DataViewModel(bluetoothService, storageManager, registerManager, measureManager);
  }
}
