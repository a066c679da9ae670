package net.ralnetra.raysurvey.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.update.LicenseUpdater;

public final class AppModule_ProvideLicenseUpdaterFactory implements Factory<LicenseUpdater> {
  private final Provider<Context> appContextProvider;

  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public AppModule_ProvideLicenseUpdaterFactory(Provider<Context> appContextProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.appContextProvider = appContextProvider;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  @Override
  public LicenseUpdater get() {
    // Providers are queried in the order Context, bluetooth service, register manager. The module
    // method is invoked anew for each call, so this factory by itself does not make repeated get()
    // calls return the same updater.
    return provideLicenseUpdater(appContextProvider.get(), bluetoothServiceProvider.get(), registerManagerProvider.get());
  }

  public static AppModule_ProvideLicenseUpdaterFactory create(
      Provider<Context> appContextProvider, Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new AppModule_ProvideLicenseUpdaterFactory(appContextProvider, bluetoothServiceProvider, registerManagerProvider);
  }

  public static LicenseUpdater provideLicenseUpdater(Context appContext,
      MyBluetoothService myBluetoothService, ActivityRegisterManager registerManager) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLicenseUpdater(appContext, myBluetoothService, registerManager));
  }
}
