/*
 * Builds NtripViewModel instances from six providers: storage, network, NTRIP, Bluetooth service,
 * activity registration and request helper. The constructor and create() only store the providers
 * without calling them. get() resolves the providers each time a view model is requested.
 * newInstance() holds the only call to the NtripViewModel constructor, so get() and any direct
 * caller pass arguments in the same order.
 */
package net.ralnetra.raysurvey.ui.ntrip;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.models.requests.RequestHelper;
import net.ralnetra.raysurvey.network.NetworkManager;
import net.ralnetra.raysurvey.ntrip.NtripManager;
import net.ralnetra.raysurvey.storage.StorageManager;

public final class NtripViewModel_Factory implements Factory<NtripViewModel> {
  /**
   * Held unresolved; each provider is queried once per get() call.
   */
  private final Provider<StorageManager> storageManagerProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<NtripManager> ntripManagerProvider;

  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  private final Provider<RequestHelper> requestHelperProvider;

  public NtripViewModel_Factory(Provider<StorageManager> storageManagerProvider,
      Provider<NetworkManager> networkManagerProvider, Provider<NtripManager> ntripManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<RequestHelper> requestHelperProvider) {
    this.storageManagerProvider = storageManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.ntripManagerProvider = ntripManagerProvider;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
    this.requestHelperProvider = requestHelperProvider;
  }

  @Override
  public NtripViewModel get() {
    return newInstance(storageManagerProvider.get(), networkManagerProvider.get(), ntripManagerProvider.get(), bluetoothServiceProvider.get(), registerManagerProvider.get(), requestHelperProvider.get());
  }

  /**
   * Static alternative to the constructor with the same argument order; it returns a new factory
   * on every call.
   */
  public static NtripViewModel_Factory create(
      Provider<StorageManager> storageManagerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NtripManager> ntripManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<RequestHelper> requestHelperProvider) {
    return new NtripViewModel_Factory(storageManagerProvider, networkManagerProvider, ntripManagerProvider, bluetoothServiceProvider, registerManagerProvider, requestHelperProvider);
  }

  /**
   * Constructs directly with no provider lookup, for when the six dependencies are already at
   * hand.
   */
  public static NtripViewModel newInstance(StorageManager storageManager,
      NetworkManager networkManager, NtripManager ntripManager,
      MyBluetoothService bluetoothService, ActivityRegisterManager registerManager,
      RequestHelper requestHelper) {
    return new NtripViewModel(storageManager, networkManager, ntripManager, bluetoothService, registerManager, requestHelper);
  }
}
