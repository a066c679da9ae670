/*
 * Creates BaselineViewModel instances from a StorageManager and an ActivityRegisterManager. get()
 * asks both providers for values on every call and passes them to newInstance, which calls the
 * constructor. create() returns a new factory for the given providers and keeps no cached view
 * model.
 */
package net.ralnetra.raysurvey.ui.baseline;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.storage.StorageManager;

public final class BaselineViewModel_Factory implements Factory<BaselineViewModel> {
  private final Provider<StorageManager> storageManagerProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public BaselineViewModel_Factory(Provider<StorageManager> storageManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.storageManagerProvider = storageManagerProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  @Override
  public BaselineViewModel get() {
    // The storage manager is fetched before the register manager, matching the constructor's
    // parameter order.
    return newInstance(storageManagerProvider.get(), registerManagerProvider.get());
  }

  public static BaselineViewModel_Factory create(
      Provider<StorageManager> storageManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new BaselineViewModel_Factory(storageManagerProvider, registerManagerProvider);
  }

  public static BaselineViewModel newInstance(StorageManager storageManager,
      ActivityRegisterManager registerManager) {
    // Calling newInstance directly skips the providers, so a caller can pass objects it already
    // holds.
    return new BaselineViewModel(storageManager, registerManager);
  }
}
