/*
 * Builds PositionViewModel instances for Dagger from two providers, one for StorageManager and one
 * for ActivityRegisterManager, held in final fields. get asks each provider for a value and passes
 * both to newInstance, which calls the constructor; create only wraps the providers.
 */
package net.ralnetra.raysurvey.ui.position;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.storage.StorageManager;

public final class PositionViewModel_Factory implements Factory<PositionViewModel> {
  private final Provider<StorageManager> storageManagerProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  public PositionViewModel_Factory(Provider<StorageManager> storageManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    this.storageManagerProvider = storageManagerProvider;
    this.registerManagerProvider = registerManagerProvider;
  }

  /**
   * Providers are queried on every call, so whether the two managers are shared between view
   * models depends on their providers' scope.
   */
  @Override
  public PositionViewModel get() {
    return newInstance(storageManagerProvider.get(), registerManagerProvider.get());
  }

  public static PositionViewModel_Factory create(
      Provider<StorageManager> storageManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider) {
    return new PositionViewModel_Factory(storageManagerProvider, registerManagerProvider);
  }

  /**
   * Direct construction path with no providers; argument order matches the constructor call.
   */
  public static PositionViewModel newInstance(StorageManager storageManager,
      ActivityRegisterManager registerManager) {
    return new PositionViewModel(storageManager, registerManager);
  }
}
