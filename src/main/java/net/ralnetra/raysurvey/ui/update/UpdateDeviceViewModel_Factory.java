/*
 * Builds UpdateDeviceViewModel objects for Dagger from six providers covering registration,
 * Bluetooth, networking, downloading, device updating and requests. create stores the providers in
 * a new factory. get pulls one value from each provider and passes them to newInstance, the only
 * place the constructor is called, so newInstance can also be used directly without providers.
 */
package net.ralnetra.raysurvey.ui.update;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.download.FileDownloader;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.models.requests.RequestHelper;
import net.ralnetra.raysurvey.network.NetworkManager;
import net.ralnetra.raysurvey.update.DeviceUpdater;

public final class UpdateDeviceViewModel_Factory implements Factory<UpdateDeviceViewModel> {
  private final Provider<ActivityRegisterManager> registerManagerProvider;

  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<FileDownloader> fileDownloaderProvider;

  private final Provider<DeviceUpdater> deviceUpdaterProvider;

  private final Provider<RequestHelper> requestHelperProvider;

  public UpdateDeviceViewModel_Factory(Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<FileDownloader> fileDownloaderProvider,
      Provider<DeviceUpdater> deviceUpdaterProvider,
      Provider<RequestHelper> requestHelperProvider) {
    this.registerManagerProvider = registerManagerProvider;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.fileDownloaderProvider = fileDownloaderProvider;
    this.deviceUpdaterProvider = deviceUpdaterProvider;
    this.requestHelperProvider = requestHelperProvider;
  }

  @Override
  public UpdateDeviceViewModel get() {
    // The providers are asked in constructor-argument order on every call, so each get returns a
    // new view model. Whether the six dependencies are shared across calls depends on each
    // provider's scope.
    return newInstance(registerManagerProvider.get(), bluetoothServiceProvider.get(), networkManagerProvider.get(), fileDownloaderProvider.get(), deviceUpdaterProvider.get(), requestHelperProvider.get());
  }

  public static UpdateDeviceViewModel_Factory create(
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<FileDownloader> fileDownloaderProvider,
      Provider<DeviceUpdater> deviceUpdaterProvider,
      Provider<RequestHelper> requestHelperProvider) {
    return new UpdateDeviceViewModel_Factory(registerManagerProvider, bluetoothServiceProvider, networkManagerProvider, fileDownloaderProvider, deviceUpdaterProvider, requestHelperProvider);
  }

  /**
   * Arguments pass straight through, so this parameter order must match UpdateDeviceViewModel's
   * constructor. Adding or reordering a dependency means changing this factory's constructor,
   * create, get and newInstance together.
   */
  public static UpdateDeviceViewModel newInstance(ActivityRegisterManager registerManager,
      MyBluetoothService bluetoothService, NetworkManager networkManager,
      FileDownloader fileDownloader, DeviceUpdater deviceUpdater, RequestHelper requestHelper) {
    return new UpdateDeviceViewModel(registerManager, bluetoothService, networkManager, fileDownloader, deviceUpdater, requestHelper);
  }
}
