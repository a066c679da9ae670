/*
 * Supplies the OkHttpClient binding by asking its provider for an UnsafeOkHttpsClient and handing
 * that to AppModule.provideClient. Each get reads the provider again, so whether one client is
 * shared depends on how that provider is scoped.
 */
package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.api.UnsafeOkHttpsClient;
import okhttp3.OkHttpClient;

public final class AppModule_ProvideClientFactory implements Factory<OkHttpClient> {
  private final Provider<UnsafeOkHttpsClient> unsafeOkHttpsClientProvider;

  public AppModule_ProvideClientFactory(Provider<UnsafeOkHttpsClient> unsafeOkHttpsClientProvider) {
    this.unsafeOkHttpsClientProvider = unsafeOkHttpsClientProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideClient(unsafeOkHttpsClientProvider.get());
  }

  public static AppModule_ProvideClientFactory create(Provider<UnsafeOkHttpsClient> unsafeOkHttpsClientProvider) {
    return new AppModule_ProvideClientFactory(unsafeOkHttpsClientProvider);
  }

  /**
   * Rejects a null result from the module method with an exception, so consumers of this binding
   * never receive null.
   */
  public static OkHttpClient provideClient(UnsafeOkHttpsClient unsafeOkHttpsClient) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideClient(unsafeOkHttpsClient));
  }
}
