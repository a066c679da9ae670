/*
 * Creates LicenseViewModel objects when Dagger asks for them, using six providers for Bluetooth,
 * activity registration, file download, networking, license updates and request building. Each
 * get() call asks every provider for one value, in field order. newInstance then passes the six
 * results to the view model constructor in that same order. create is a static shorthand for the
 * constructor, and newInstance can be called directly when the dependencies are already at hand.
 */
package net.ralnetra.raysurvey.ui.license;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.download.FileDownloader;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.models.requests.RequestHelper;
import net.ralnetra.raysurvey.network.NetworkManager;
import net.ralnetra.raysurvey.update.LicenseUpdater;

public final class LicenseViewModel_Factory implements Factory<LicenseViewModel> {
  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  private final Provider<FileDownloader> fileDownloaderProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<LicenseUpdater> licenseUpdaterProvider;

  private final Provider<RequestHelper> requestHelperProvider;

  /**
   * Stores the providers without calling them, so no dependency is resolved until get() runs.
   */
  public LicenseViewModel_Factory(Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<FileDownloader> fileDownloaderProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<LicenseUpdater> licenseUpdaterProvider,
      Provider<RequestHelper> requestHelperProvider) {
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.registerManagerProvider = registerManagerProvider;
    this.fileDownloaderProvider = fileDownloaderProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.licenseUpdaterProvider = licenseUpdaterProvider;
    this.requestHelperProvider = requestHelperProvider;
  }

  /**
   * Builds a new view model on every call. The argument order, Bluetooth service first and request
   * helper last, must match newInstance's parameters.
   */
  @Override
  public LicenseViewModel get() {
    return newInstance(bluetoothServiceProvider.get(), registerManagerProvider.get(), fileDownloaderProvider.get(), networkManagerProvider.get(), licenseUpdaterProvider.get(), requestHelperProvider.get());
  }

  public static LicenseViewModel_Factory create(
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<FileDownloader> fileDownloaderProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<LicenseUpdater> licenseUpdaterProvider,
      Provider<RequestHelper> requestHelperProvider) {
    return new LicenseViewModel_Factory(bluetoothServiceProvider, registerManagerProvider, fileDownloaderProvider, networkManagerProvider, licenseUpdaterProvider, requestHelperProvider);
  }

  /**
   * The parameter order mirrors the LicenseViewModel constructor. Adding a dependency therefore
   * means changing the fields, the constructor, create, get and this method together.
   */
  public static LicenseViewModel newInstance(MyBluetoothService bluetoothService,
      ActivityRegisterManager registerManager, FileDownloader fileDownloader,
      NetworkManager networkManager, LicenseUpdater licenseUpdater, RequestHelper requestHelper) {
    return new LicenseViewModel(bluetoothService, registerManager, fileDownloader, networkManager, licenseUpdater, requestHelper);
  }
}
