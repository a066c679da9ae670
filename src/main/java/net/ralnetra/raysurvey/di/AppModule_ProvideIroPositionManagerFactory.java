package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.ralnetra.raysurvey.manager.location.IroPositionManager;

public final class AppModule_ProvideIroPositionManagerFactory implements Factory<IroPositionManager> {
  @Override
  public IroPositionManager get() {
    return provideIroPositionManager();
  }

  public static AppModule_ProvideIroPositionManagerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IroPositionManager provideIroPositionManager() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideIroPositionManager());
  }

  /**
   * The JVM initializes this nested holder only when create first touches it. Class-initialization
   * locking then builds the single factory exactly once.
   */
  private static final class InstanceHolder {
    private static final AppModule_ProvideIroPositionManagerFactory INSTANCE = new AppModule_ProvideIroPositionManagerFactory();
  }
}
