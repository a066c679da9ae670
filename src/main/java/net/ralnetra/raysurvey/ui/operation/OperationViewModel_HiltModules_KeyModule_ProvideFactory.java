/*
 * Supplies OperationViewModel's key string through one shared factory whose get() and static
 * provide() both forward to KeyModule.provide().
 */
package net.ralnetra.raysurvey.ui.operation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OperationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static OperationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(OperationViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder creates INSTANCE on the first create() call, and class initialization guarantees
   * that exactly one instance exists.
   */
  private static final class InstanceHolder {
    private static final OperationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OperationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
