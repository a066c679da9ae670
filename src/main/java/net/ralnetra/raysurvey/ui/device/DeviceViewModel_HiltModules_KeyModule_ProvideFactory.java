/*
 * Supplies the String returned by DeviceViewModel_HiltModules.KeyModule.provide as a Dagger
 * binding. With no dependencies, create hands back one lazily created shared factory and get just
 * delegates.
 */
package net.ralnetra.raysurvey.ui.device;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DeviceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Any null from the module method is turned into an exception rather than passed on.
    return Preconditions.checkNotNullFromProvides(DeviceViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final DeviceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeviceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
