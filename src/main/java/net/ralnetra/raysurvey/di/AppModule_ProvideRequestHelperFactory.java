package net.ralnetra.raysurvey.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.api.ApiHelperImpl;
import net.ralnetra.raysurvey.models.requests.RequestHelper;
import net.ralnetra.raysurvey.security.AESCryptAPI;

public final class AppModule_ProvideRequestHelperFactory implements Factory<RequestHelper> {
  /**
   * Supplies the ApiHelperImpl that becomes the apiHelper argument of the module method.
   */
  private final Provider<ApiHelperImpl> apiServiceProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<AESCryptAPI> aesCryptAPIProvider;

  public AppModule_ProvideRequestHelperFactory(Provider<ApiHelperImpl> apiServiceProvider,
      Provider<Gson> gsonProvider, Provider<AESCryptAPI> aesCryptAPIProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.gsonProvider = gsonProvider;
    this.aesCryptAPIProvider = aesCryptAPIProvider;
  }

  @Override
  public RequestHelper get() {
    // Resolution order is API helper, Gson, AESCryptAPI, repeated on each call.
    return provideRequestHelper(apiServiceProvider.get(), gsonProvider.get(), aesCryptAPIProvider.get());
  }

  public static AppModule_ProvideRequestHelperFactory create(
      Provider<ApiHelperImpl> apiServiceProvider, Provider<Gson> gsonProvider,
      Provider<AESCryptAPI> aesCryptAPIProvider) {
    return new AppModule_ProvideRequestHelperFactory(apiServiceProvider, gsonProvider, aesCryptAPIProvider);
  }

  public static RequestHelper provideRequestHelper(ApiHelperImpl apiHelper, Gson gson,
      AESCryptAPI aesCryptAPI) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRequestHelper(apiHelper, gson, aesCryptAPI));
  }
}
