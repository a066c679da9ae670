/*
 * Supplies the Gson binding from AppModule.provideGson. With no dependencies, create always
 * returns the one shared factory held in InstanceHolder.
 */
package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.google.gson.Gson;

public final class AppModule_ProvideGsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    return provideGson();
  }

  public static AppModule_ProvideGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson provideGson() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGson());
  }

  /**
   * The nested class is initialised only on first access to INSTANCE, which makes creation lazy
   * and thread-safe through JVM class loading.
   */
  private static final class InstanceHolder {
    private static final AppModule_ProvideGsonFactory INSTANCE = new AppModule_ProvideGsonFactory();
  }
}
