/*
 * Builds NetworkViewModel instances for Dagger from providers of the network manager, NTRIP
 * manager and Bluetooth service. The providers are stored and only resolved inside get(), which
 * returns one new view model per call.
 */
package net.ralnetra.raysurvey.ui.network;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.network.NetworkManager;
import net.ralnetra.raysurvey.ntrip.NtripManager;

public final class NetworkViewModel_Factory implements Factory<NetworkViewModel> {
  /**
   * Held as providers so dependencies are looked up when a view model is built, not when the
   * factory is created.
   */
  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<NtripManager> ntripManagerProvider;

  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  public NetworkViewModel_Factory(Provider<NetworkManager> networkManagerProvider,
      Provider<NtripManager> ntripManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    this.networkManagerProvider = networkManagerProvider;
    this.ntripManagerProvider = ntripManagerProvider;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
  }

  /**
   * Calls the three providers in the order network, NTRIP, Bluetooth and passes the results
   * positionally to newInstance().
   */
  @Override
  public NetworkViewModel get() {
    return newInstance(networkManagerProvider.get(), ntripManagerProvider.get(), bluetoothServiceProvider.get());
  }

  public static NetworkViewModel_Factory create(
      Provider<NetworkManager> networkManagerProvider,
      Provider<NtripManager> ntripManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    return new NetworkViewModel_Factory(networkManagerProvider, ntripManagerProvider, bluetoothServiceProvider);
  }

  /**
   * The single place that calls the NetworkViewModel constructor; callers holding ready values can
   * use it without providers.
   */
  public static NetworkViewModel newInstance(NetworkManager networkManager,
      NtripManager ntripManager, MyBluetoothService bluetoothService) {
    return new NetworkViewModel(networkManager, ntripManager, bluetoothService);
  }
}
