package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.ralnetra.raysurvey.manager.ActivityRegisterManager;

public final class AppModule_ProvideListenersFactory implements Factory<ActivityRegisterManager> {
  @Override
  public ActivityRegisterManager get() {
    return provideListeners();
  }

  public static AppModule_ProvideListenersFactory create() {
    // The factory has no fields, so every create call returns the one holder-held instance instead
    // of allocating a new one.
    return InstanceHolder.INSTANCE;
  }

  public static ActivityRegisterManager provideListeners() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideListeners());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideListenersFactory INSTANCE = new AppModule_ProvideListenersFactory();
  }
}
