/*
 * Wraps KeyModule's SatelliteViewModel key string in a Factory. With no fields to vary, create
 * always returns the same single instance, and get simply delegates to provide.
 */
package net.ralnetra.raysurvey.ui.satellite;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SatelliteViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SatelliteViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides would throw on a null result, but the module method returns a fixed
    // string, so the check never fails.
    return Preconditions.checkNotNullFromProvides(SatelliteViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * INSTANCE is built once, when this holder class is first initialized on the first create call.
   */
  private static final class InstanceHolder {
    private static final SatelliteViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SatelliteViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
