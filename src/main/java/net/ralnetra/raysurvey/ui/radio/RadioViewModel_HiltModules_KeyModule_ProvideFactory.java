/*
 * Dagger factory that yields the RadioViewModel key string by calling KeyModule.provide and
 * throwing if that returns null.
 */
package net.ralnetra.raysurvey.ui.radio;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RadioViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  /**
   * Every call returns one shared instance, created lazily by the holder class.
   */
  public static RadioViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(RadioViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final RadioViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RadioViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
