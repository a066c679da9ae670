/*
 * Builds ProjectViewModel instances for Dagger from three providers, for StorageManager,
 * MeasureManager and MyBluetoothService, kept in final fields. get pulls one value from each
 * provider and passes them to newInstance, which calls the constructor directly; create only wraps
 * the providers in a new factory.
 */
package net.ralnetra.raysurvey.ui.project;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.measuring.MeasureManager;
import net.ralnetra.raysurvey.storage.StorageManager;

public final class ProjectViewModel_Factory implements Factory<ProjectViewModel> {
  private final Provider<StorageManager> storageManagerProvider;

  private final Provider<MeasureManager> measureManagerProvider;

  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  public ProjectViewModel_Factory(Provider<StorageManager> storageManagerProvider,
      Provider<MeasureManager> measureManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    this.storageManagerProvider = storageManagerProvider;
    this.measureManagerProvider = measureManagerProvider;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
  }

  /**
   * Each call asks every provider again, so whether the three dependencies are shared between view
   * models depends on each provider's scope rather than on this factory.
   */
  @Override
  public ProjectViewModel get() {
    return newInstance(storageManagerProvider.get(), measureManagerProvider.get(), bluetoothServiceProvider.get());
  }

  public static ProjectViewModel_Factory create(Provider<StorageManager> storageManagerProvider,
      Provider<MeasureManager> measureManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    return new ProjectViewModel_Factory(storageManagerProvider, measureManagerProvider, bluetoothServiceProvider);
  }

  /**
   * Parameter order storage, measuring, Bluetooth matches the constructor call below.
   */
  public static ProjectViewModel newInstance(StorageManager storageManager,
      MeasureManager measureManager, MyBluetoothService bluetoothService) {
    return new ProjectViewModel(storageManager, measureManager, bluetoothService);
  }
}
