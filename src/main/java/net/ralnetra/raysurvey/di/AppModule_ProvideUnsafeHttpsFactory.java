/*
 * Supplies an UnsafeOkHttpsClient to Dagger: each get() calls
 * AppModule.INSTANCE.provideUnsafeHttps() again, and create() hands back one shared factory that
 * holds no state.
 */
package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.ralnetra.raysurvey.api.UnsafeOkHttpsClient;

public final class AppModule_ProvideUnsafeHttpsFactory implements Factory<UnsafeOkHttpsClient> {
  @Override
  public UnsafeOkHttpsClient get() {
    return provideUnsafeHttps();
  }

  public static AppModule_ProvideUnsafeHttpsFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UnsafeOkHttpsClient provideUnsafeHttps() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUnsafeHttps());
  }

  private static final class InstanceHolder {
    /**
     * Built once, when the JVM first initializes this holder class on the first create() call.
     */
    private static final AppModule_ProvideUnsafeHttpsFactory INSTANCE = new AppModule_ProvideUnsafeHttpsFactory();
  }
}
