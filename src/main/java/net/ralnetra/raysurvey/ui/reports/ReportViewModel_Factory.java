/*
 * Builds ReportViewModel instances for Dagger from three providers, for StorageManager,
 * ActivityRegisterManager and MeasureManager, kept in final fields. get pulls one value from each
 * provider and passes them to newInstance, which calls the constructor directly; create only wraps
 * the providers in a new factory.
 */
package net.ralnetra.raysurvey.ui.reports;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.manager.ActivityRegisterManager;
import net.ralnetra.raysurvey.manager.measuring.MeasureManager;
import net.ralnetra.raysurvey.storage.StorageManager;

public final class ReportViewModel_Factory implements Factory<ReportViewModel> {
  private final Provider<StorageManager> storageManagerProvider;

  private final Provider<ActivityRegisterManager> registerManagerProvider;

  private final Provider<MeasureManager> measureManagerProvider;

  public ReportViewModel_Factory(Provider<StorageManager> storageManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MeasureManager> measureManagerProvider) {
    this.storageManagerProvider = storageManagerProvider;
    this.registerManagerProvider = registerManagerProvider;
    this.measureManagerProvider = measureManagerProvider;
  }

  /**
   * Each call asks every provider again, so whether the three managers are shared between view
   * models depends on each provider's scope rather than on this factory.
   */
  @Override
  public ReportViewModel get() {
    return newInstance(storageManagerProvider.get(), registerManagerProvider.get(), measureManagerProvider.get());
  }

  public static ReportViewModel_Factory create(Provider<StorageManager> storageManagerProvider,
      Provider<ActivityRegisterManager> registerManagerProvider,
      Provider<MeasureManager> measureManagerProvider) {
    return new ReportViewModel_Factory(storageManagerProvider, registerManagerProvider, measureManagerProvider);
  }

  /**
   * Parameter order storage, register, measuring matches the constructor call below.
   */
  public static ReportViewModel newInstance(StorageManager storageManager,
      ActivityRegisterManager registerManager, MeasureManager measureManager) {
    return new ReportViewModel(storageManager, registerManager, measureManager);
  }
}
