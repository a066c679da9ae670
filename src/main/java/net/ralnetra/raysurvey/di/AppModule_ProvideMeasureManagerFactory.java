package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.manager.measuring.MeasureManager;
import net.ralnetra.raysurvey.storage.StorageManager;

public final class AppModule_ProvideMeasureManagerFactory implements Factory<MeasureManager> {
  private final Provider<ActivityRegisterManager> registerManagerProvider;

  private final Provider<StorageManager> storageManagerProvider;

  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  public AppModule_ProvideMeasureManagerFactory(
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<StorageManager> storageManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    this.registerManagerProvider = registerManagerProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
  }

  @Override
  public MeasureManager get() {
    // Resolution order is register manager, storage manager, bluetooth service. Each call
    // re-resolves all three and reruns the module method.
    return provideMeasureManager(registerManagerProvider.get(), storageManagerProvider.get(), bluetoothServiceProvider.get());
  }

  public static AppModule_ProvideMeasureManagerFactory create(
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<StorageManager> storageManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    return new AppModule_ProvideMeasureManagerFactory(registerManagerProvider, storageManagerProvider, bluetoothServiceProvider);
  }

  public static MeasureManager provideMeasureManager(ActivityRegisterManager registerManager,
      StorageManager storageManager, MyBluetoothService bluetoothService) {
    // A null from the module stops here with NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMeasureManager(registerManager, storageManager, bluetoothService));
  }
}
