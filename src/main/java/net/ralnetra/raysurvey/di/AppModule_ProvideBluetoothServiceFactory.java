package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.storage.StorageManager;

public final class AppModule_ProvideBluetoothServiceFactory implements Factory<MyBluetoothService> {
  private final Provider<ActivityRegisterManager> registerManagerProvider;

  private final Provider<StorageManager> storageManagerProvider;

  public AppModule_ProvideBluetoothServiceFactory(
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<StorageManager> storageManagerProvider) {
    this.registerManagerProvider = registerManagerProvider;
    this.storageManagerProvider = storageManagerProvider;
  }

  @Override
  public MyBluetoothService get() {
    // A new pair of dependencies is requested on each call, register manager first, then storage
    // manager. Whether they are shared instances depends on the providers passed in.
    return provideBluetoothService(registerManagerProvider.get(), storageManagerProvider.get());
  }

  public static AppModule_ProvideBluetoothServiceFactory create(
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<StorageManager> storageManagerProvider) {
    return new AppModule_ProvideBluetoothServiceFactory(registerManagerProvider, storageManagerProvider);
  }

  public static MyBluetoothService provideBluetoothService(ActivityRegisterManager registerManager,
      StorageManager storageManager) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideBluetoothService(registerManager, storageManager));
  }
}
