/*
 * Supplies the TiltViewModel key string to Dagger through one shared factory that null-checks the
 * value KeyModule returns.
 */
package net.ralnetra.raysurvey.ui.tilt;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TiltViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TiltViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(TiltViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The instance is built the first time create reads it, and JVM class initialization makes that
   * build happen once and thread-safely.
   */
  private static final class InstanceHolder {
    private static final TiltViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TiltViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
