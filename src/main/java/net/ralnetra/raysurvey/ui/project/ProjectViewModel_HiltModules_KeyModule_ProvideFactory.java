/*
 * Supplies the String returned by ProjectViewModel_HiltModules.KeyModule.provide() as a Factory.
 * Both get() and the static provide() call the module on every request, and create() returns one
 * shared instance.
 */
package net.ralnetra.raysurvey.ui.project;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProjectViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ProjectViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ProjectViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The instance is made when this holder class is first initialized, which happens on the first
   * create() call.
   */
  private static final class InstanceHolder {
    private static final ProjectViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProjectViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
