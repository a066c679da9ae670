package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.update.DeviceUpdater;

public final class AppModule_ProvideDeviceUpdaterFactory implements Factory<DeviceUpdater> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public AppModule_ProvideDeviceUpdaterFactory(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  @Override
  public DeviceUpdater get() {
    // Arguments are resolved in declaration order, bluetooth service and then register manager,
    // and the module method runs again on every call rather than reusing an earlier updater.
    return provideDeviceUpdater(bluetoothServiceProvider.get(), registerManagerProvider.get());
  }

  public static AppModule_ProvideDeviceUpdaterFactory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new AppModule_ProvideDeviceUpdaterFactory(bluetoothServiceProvider, registerManagerProvider);
  }

  public static DeviceUpdater provideDeviceUpdater(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDeviceUpdater(bluetoothService, registerManager));
  }
}
