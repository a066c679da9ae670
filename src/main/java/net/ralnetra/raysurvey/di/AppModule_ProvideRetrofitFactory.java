/*
 * Supplies the Retrofit binding by combining three dependencies: the OkHttpClient, the Gson
 * instance and a CoreSecurity object. Each get pulls a value from all three providers in that
 * fixed order, then calls AppModule.provideRetrofit. A null result from the module is rejected
 * with an exception.
 */
package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.gson.Gson;
import net.ralnetra.raysurvey.security.CoreSecurity;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class AppModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<CoreSecurity> securityProvider;

  public AppModule_ProvideRetrofitFactory(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider, Provider<CoreSecurity> securityProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
    this.securityProvider = securityProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(clientProvider.get(), gsonProvider.get(), securityProvider.get());
  }

  public static AppModule_ProvideRetrofitFactory create(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider, Provider<CoreSecurity> securityProvider) {
    return new AppModule_ProvideRetrofitFactory(clientProvider, gsonProvider, securityProvider);
  }

  /**
   * Static entry point that skips the factory instance. Arguments must keep the module method's
   * order: client first, then gson, then security.
   */
  public static Retrofit provideRetrofit(OkHttpClient client, Gson gson, CoreSecurity security) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRetrofit(client, gson, security));
  }
}
