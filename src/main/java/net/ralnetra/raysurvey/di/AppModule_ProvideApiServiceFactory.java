/*
 * Supplies the RayAPIService binding by pulling a Retrofit from its provider on every get and
 * passing it to AppModule.provideApiService. The static provideApiService lets callers skip the
 * factory object. checkNotNullFromProvides turns a null module result into an exception instead of
 * a null binding.
 */
package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.api.RayAPIService;
import retrofit2.Retrofit;

public final class AppModule_ProvideApiServiceFactory implements Factory<RayAPIService> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RayAPIService get() {
    return provideApiService(retrofitProvider.get());
  }

  public static AppModule_ProvideApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideApiServiceFactory(retrofitProvider);
  }

  public static RayAPIService provideApiService(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideApiService(retrofit));
  }
}
