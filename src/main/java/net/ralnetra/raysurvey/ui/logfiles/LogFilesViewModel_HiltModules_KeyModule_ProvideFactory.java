/*
 * Supplies the key string from LogFilesViewModel's KeyModule to Dagger. get and provide both
 * return KeyModule.provide() after a non-null check, and create hands out one shared factory.
 */
package net.ralnetra.raysurvey.ui.logfiles;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LogFilesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static LogFilesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(LogFilesViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Java class initialization builds INSTANCE only once, the first time create reads it.
   */
  private static final class InstanceHolder {
    private static final LogFilesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LogFilesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
