/*
 * Builds MainViewModel instances for Dagger from thirteen providers covering networking, NTRIP,
 * Bluetooth, storage, settings, activity registration, positioning, downloads, device, license and
 * OEM updates, requests and measuring. The constructor only stores the providers, and values are
 * pulled in get(), so no dependency is built until a view model is requested. create() and the
 * constructor are two equal ways to wrap the providers. newInstance() is the single place where
 * the MainViewModel constructor is called, and get() routes through it.
 */
package net.ralnetra.raysurvey.ui.main;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;
import net.ralnetra.raysurvey.datastore.SettingDataStore;
import net.ralnetra.raysurvey.download.FileDownloader;
import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.manager.location.IroPositionManager;
import net.ralnetra.raysurvey.manager.measuring.MeasureManager;
import net.ralnetra.raysurvey.models.requests.RequestHelper;
import net.ralnetra.raysurvey.network.NetworkManager;
import net.ralnetra.raysurvey.ntrip.NtripManager;
import net.ralnetra.raysurvey.storage.StorageManager;
import net.ralnetra.raysurvey.update.DeviceUpdater;
import net.ralnetra.raysurvey.update.LicenseUpdater;
import net.ralnetra.raysurvey.update.OEMUpdater;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  /**
   * Each field holds a provider, not a value, so a dependency is looked up again on every get()
   * call; whether it returns the same object each time depends on how its binding is scoped.
   */
  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<NtripManager> ntripManagerProvider;

  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  private final Provider<StorageManager> storageManagerProvider;

  private final Provider<SettingDataStore> settingDataStoreProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  private final Provider<IroPositionManager> iroPositionManagerProvider;

  private final Provider<FileDownloader> fileDownloaderProvider;

  private final Provider<DeviceUpdater> deviceUpdaterProvider;

  private final Provider<LicenseUpdater> licenseUpdaterProvider;

  private final Provider<OEMUpdater> oemUpdaterProvider;

  private final Provider<RequestHelper> requestHelperProvider;

  private final Provider<MeasureManager> measureManagerProvider;

  /**
   * The parameter order here, in create() and in newInstance() must stay aligned with the
   * MainViewModel constructor. Because all thirteen types differ, a misordering surfaces as a type
   * error rather than a silent swap of arguments.
   */
  public MainViewModel_Factory(Provider<NetworkManager> networkManagerProvider,
      Provider<NtripManager> ntripManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<StorageManager> storageManagerProvider,
      Provider<SettingDataStore> settingDataStoreProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<IroPositionManager> iroPositionManagerProvider,
      Provider<FileDownloader> fileDownloaderProvider,
      Provider<DeviceUpdater> deviceUpdaterProvider,
      Provider<LicenseUpdater> licenseUpdaterProvider, Provider<OEMUpdater> oemUpdaterProvider,
      Provider<RequestHelper> requestHelperProvider,
      Provider<MeasureManager> measureManagerProvider) {
    // Only assignments happen here; no provider is called, so creating the factory triggers no
    // dependency construction.
    this.networkManagerProvider = networkManagerProvider;
    this.ntripManagerProvider = ntripManagerProvider;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.settingDataStoreProvider = settingDataStoreProvider;
    this.registerManagerProvider = registerManagerProvider;
    this.iroPositionManagerProvider = iroPositionManagerProvider;
    this.fileDownloaderProvider = fileDownloaderProvider;
    this.deviceUpdaterProvider = deviceUpdaterProvider;
    this.licenseUpdaterProvider = licenseUpdaterProvider;
    this.oemUpdaterProvider = oemUpdaterProvider;
    this.requestHelperProvider = requestHelperProvider;
    this.measureManagerProvider = measureManagerProvider;
  }

  /**
   * Resolves the providers in declaration order, network manager first and measure manager last,
   * then builds a fresh view model. A provider that throws aborts the whole call, and no view
   * model is produced.
   */
  @Override
  public MainViewModel get() {
    return newInstance(networkManagerProvider.get(), ntripManagerProvider.get(), bluetoothServiceProvider.get(), storageManagerProvider.get(), settingDataStoreProvider.get(), registerManagerProvider.get(), iroPositionManagerProvider.get(), fileDownloaderProvider.get(), deviceUpdaterProvider.get(), licenseUpdaterProvider.get(), oemUpdaterProvider.get(), requestHelperProvider.get(), measureManagerProvider.get());
  }

  /**
   * Static counterpart of the constructor; it stores the providers without calling any of them.
   */
  public static MainViewModel_Factory create(Provider<NetworkManager> networkManagerProvider,
      Provider<NtripManager> ntripManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider,
      Provider<StorageManager> storageManagerProvider,
      Provider<SettingDataStore> settingDataStoreProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<IroPositionManager> iroPositionManagerProvider,
      Provider<FileDownloader> fileDownloaderProvider,
      Provider<DeviceUpdater> deviceUpdaterProvider,
      Provider<LicenseUpdater> licenseUpdaterProvider, Provider<OEMUpdater> oemUpdaterProvider,
      Provider<RequestHelper> requestHelperProvider,
      Provider<MeasureManager> measureManagerProvider) {
    return new MainViewModel_Factory(networkManagerProvider, ntripManagerProvider, bluetoothServiceProvider, storageManagerProvider, settingDataStoreProvider, registerManagerProvider, iroPositionManagerProvider, fileDownloaderProvider, deviceUpdaterProvider, licenseUpdaterProvider, oemUpdaterProvider, requestHelperProvider, measureManagerProvider);
  }

  /**
   * Builds the view model from already resolved values, so callers that hold the dependencies can
   * skip the providers entirely; keeping the constructor call here means a signature change
   * touches one line.
   */
  public static MainViewModel newInstance(NetworkManager networkManager, NtripManager ntripManager,
      MyBluetoothService bluetoothService, StorageManager storageManager,
      SettingDataStore settingDataStore, ActivityRegisterManager registerManager,
      IroPositionManager iroPositionManager, FileDownloader fileDownloader,
      DeviceUpdater deviceUpdater, LicenseUpdater licenseUpdater, OEMUpdater oemUpdater,
      RequestHelper requestHelper, MeasureManager measureManager) {
    return new MainViewModel(networkManager, ntripManager, bluetoothService, storageManager, settingDataStore, registerManager, iroPositionManager, fileDownloader, deviceUpdater, licenseUpdater, oemUpdater, requestHelper, measureManager);
  }
}
