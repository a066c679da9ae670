/*
 * Supplies LoggingViewModel's key string to Dagger through one shared factory instance, built
 * lazily by the holder class on the first create(). provide() throws if the key module ever
 * returns null.
 */
package net.ralnetra.raysurvey.ui.logging;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoggingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static LoggingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(LoggingViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final LoggingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LoggingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
