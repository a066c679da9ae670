/*
 * Supplies the String from DataViewModel_HiltModules.KeyModule.provide as a Dagger binding. The
 * factory has no inputs, so create returns a single shared instance held lazily in InstanceHolder.
 */
package net.ralnetra.raysurvey.ui.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DataViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Rejects a null module result with an exception so the binding is never null.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(DataViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final DataViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DataViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
