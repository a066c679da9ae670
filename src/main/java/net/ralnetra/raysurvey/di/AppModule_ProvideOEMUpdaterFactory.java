package net.ralnetra.raysurvey.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.update.OEMUpdater;

public final class AppModule_ProvideOEMUpdaterFactory implements Factory<OEMUpdater> {
  private final Provider<Context> appContextProvider;

  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public AppModule_ProvideOEMUpdaterFactory(Provider<Context> appContextProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.appContextProvider = appContextProvider;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  @Override
  public OEMUpdater get() {
    // Each call asks the Context provider, then the bluetooth service, then the register manager,
    // and makes a fresh call to the module.
    return provideOEMUpdater(appContextProvider.get(), bluetoothServiceProvider.get(), registerManagerProvider.get());
  }

  public static AppModule_ProvideOEMUpdaterFactory create(Provider<Context> appContextProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new AppModule_ProvideOEMUpdaterFactory(appContextProvider, bluetoothServiceProvider, registerManagerProvider);
  }

  public static OEMUpdater provideOEMUpdater(Context appContext,
      MyBluetoothService bluetoothService, ActivityRegisterManager registerManager) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOEMUpdater(appContext, bluetoothService, registerManager));
  }
}
