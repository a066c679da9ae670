/*
 * Builds BaseStationViewModel instances for Dagger from a storage manager provider and an activity
 * register manager provider; get fetches one value from each, in that order, and passes them
 * through newInstance to the constructor.
 */
package net.ralnetra.raysurvey.ui.dialogs.basestation;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.storage.StorageManager;

public final class BaseStationViewModel_Factory implements Factory<BaseStationViewModel> {
  private final Provider<StorageManager> storageManagerProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public BaseStationViewModel_Factory(Provider<StorageManager> storageManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.storageManagerProvider = storageManagerProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  @Override
  public BaseStationViewModel get() {
    // Both providers are queried on every call, so this factory holds no instance of its own.
    return newInstance(storageManagerProvider.get(), registerManagerProvider.get());
  }

  public static BaseStationViewModel_Factory create(
      Provider<StorageManager> storageManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new BaseStationViewModel_Factory(storageManagerProvider, registerManagerProvider);
  }

  /**
   * Bypasses the providers when the caller already holds both objects.
   */
  public static BaseStationViewModel newInstance(StorageManager storageManager,
      ActivityRegisterManager registerManager) {
    return new BaseStationViewModel(storageManager, registerManager);
  }
}
