/*
 * Builds OperationViewModel from providers of the NTRIP manager, Bluetooth service, storage
 * manager and activity registration manager. Construction only stores the providers. get()
 * resolves each one once per call and forwards the results to newInstance(), the only call site of
 * the OperationViewModel constructor. Callers that already hold the dependencies can use
 * newInstance() and skip the providers.
 */
package net.ralnetra.raysurvey.ui.operation;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.ntrip.NtripManager;
import net.ralnetra.raysurvey.storage.StorageManager;

public final class OperationViewModel_Factory implements Factory<OperationViewModel> {
  private final Provider<NtripManager> ntripManagerProvider;

  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<StorageManager> storageManagerProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public OperationViewModel_Factory(Provider<NtripManager> ntripManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<StorageManager> storageManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.ntripManagerProvider = ntripManagerProvider;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  @Override
  public OperationViewModel get() {
    // The order here, NTRIP manager first and registration manager last, differs from
    // NtripViewModel_Factory's and must follow OperationViewModel's constructor exactly.
    return newInstance(ntripManagerProvider.get(), bluetoothServiceProvider.get(), storageManagerProvider.get(), registerManagerProvider.get());
  }

  /**
   * Works like the constructor but returns a new factory on each call; providers go in the same
   * four-slot order.
   */
  public static OperationViewModel_Factory create(Provider<NtripManager> ntripManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<StorageManager> storageManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new OperationViewModel_Factory(ntripManagerProvider, bluetoothServiceProvider, storageManagerProvider, registerManagerProvider);
  }

  public static OperationViewModel newInstance(NtripManager ntripManager,
      MyBluetoothService bluetoothService, StorageManager storageManager,
      ActivityRegisterManager registerManager) {
    return new OperationViewModel(ntripManager, bluetoothService, storageManager, registerManager);
  }
}
