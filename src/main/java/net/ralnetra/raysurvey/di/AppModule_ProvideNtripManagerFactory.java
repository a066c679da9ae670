package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.network.NetworkManager;
import net.ralnetra.raysurvey.ntrip.NtripManager;

public final class AppModule_ProvideNtripManagerFactory implements Factory<NtripManager> {
  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  public AppModule_ProvideNtripManagerFactory(Provider<NetworkManager> networkManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    this.networkManagerProvider = networkManagerProvider;
    this.registerManagerProvider = registerManagerProvider;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
  }

  @Override
  public NtripManager get() {
    // Dependencies resolve left to right, network manager first. An exception from any provider
    // propagates out of get() before the module method runs.
    return provideNtripManager(networkManagerProvider.get(), registerManagerProvider.get(), bluetoothServiceProvider.get());
  }

  public static AppModule_ProvideNtripManagerFactory create(
      Provider<NetworkManager> networkManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    return new AppModule_ProvideNtripManagerFactory(networkManagerProvider, registerManagerProvider, bluetoothServiceProvider);
  }

  public static NtripManager provideNtripManager(NetworkManager networkManager,
      ActivityRegisterManager registerManager, MyBluetoothService bluetoothService) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNtripManager(networkManager, registerManager, bluetoothService));
  }
}
