/*
 * Wraps KeyModule.provide as a Dagger factory: create returns one shared, lazily built instance,
 * and get and the static provide both return the key string after a non-null check.
 */
package net.ralnetra.raysurvey.ui.dialogs.basestation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseStationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static BaseStationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(BaseStationViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The JVM builds INSTANCE only when create first reads it, without explicit locking.
   */
  private static final class InstanceHolder {
    private static final BaseStationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BaseStationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
