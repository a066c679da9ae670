/*
 * Builds PointInfoViewModel instances for Dagger from a measure manager provider and a storage
 * manager provider. On every call, get takes one value from each and passes them, measure manager
 * first, through newInstance to the constructor.
 */
package net.ralnetra.raysurvey.ui.dialogs.point;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.ralnetra.raysurvey.manager.measuring.MeasureManager;
import net.ralnetra.raysurvey.storage.StorageManager;

public final class PointInfoViewModel_Factory implements Factory<PointInfoViewModel> {
  private final Provider<MeasureManager> measureManagerProvider;

  private final Provider<StorageManager> storageManagerProvider;

  public PointInfoViewModel_Factory(Provider<MeasureManager> measureManagerProvider,
      Provider<StorageManager> storageManagerProvider) {
    this.measureManagerProvider = measureManagerProvider;
    this.storageManagerProvider = storageManagerProvider;
  }

  @Override
  public PointInfoViewModel get() {
    // No instance is cached here; repeated get calls build a new view model each time.
    return newInstance(measureManagerProvider.get(), storageManagerProvider.get());
  }

  public static PointInfoViewModel_Factory create(
      Provider<MeasureManager> measureManagerProvider,
      Provider<StorageManager> storageManagerProvider) {
    return new PointInfoViewModel_Factory(measureManagerProvider, storageManagerProvider);
  }

  /**
   * Lets callers construct the view model directly from objects they already hold.
   */
  public static PointInfoViewModel newInstance(MeasureManager measureManager,
      StorageManager storageManager) {
    return new PointInfoViewModel(measureManager, storageManager);
  }
}
