/*
 * Supplies the key string from GSMSettingViewModel's KeyModule to Dagger. get and provide both
 * return KeyModule.provide() after a non-null check, and create hands out one shared factory.
 */
package net.ralnetra.raysurvey.ui.gsm;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GSMSettingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GSMSettingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(GSMSettingViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Java class initialization builds INSTANCE only once, the first time create reads it.
   */
  private static final class InstanceHolder {
    private static final GSMSettingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GSMSettingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
