/*
 * Supplies NtripViewModel's key string through one shared factory whose get() and static provide()
 * both forward to KeyModule.provide().
 */
package net.ralnetra.raysurvey.ui.ntrip;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NtripViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static NtripViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(NtripViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder creates INSTANCE on the first create() call, and class initialization guarantees
   * that only one instance ever exists.
   */
  private static final class InstanceHolder {
    private static final NtripViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NtripViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
