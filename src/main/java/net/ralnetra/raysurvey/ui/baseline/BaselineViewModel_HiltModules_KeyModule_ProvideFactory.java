/*
 * Supplies the String from BaselineViewModel_HiltModules.KeyModule.provide as a Dagger binding.
 * Having no inputs, create hands out one lazily made shared factory, and get delegates to the
 * static provide.
 */
package net.ralnetra.raysurvey.ui.baseline;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaselineViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static BaselineViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * A null from the module method becomes an exception instead of a null binding.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(BaselineViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final BaselineViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BaselineViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
