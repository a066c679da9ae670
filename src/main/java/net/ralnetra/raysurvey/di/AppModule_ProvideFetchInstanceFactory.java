package net.ralnetra.raysurvey.di;

import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideFetchInstanceFactory implements Factory<Fetch> {
  private final Provider<FetchConfiguration> fetchConfigurationProvider;

  public AppModule_ProvideFetchInstanceFactory(
      Provider<FetchConfiguration> fetchConfigurationProvider) {
    this.fetchConfigurationProvider = fetchConfigurationProvider;
  }

  @Override
  public Fetch get() {
    // Obtaining the configuration runs whatever that provider does, so each get() may rebuild the
    // configuration before a Fetch is created.
    return provideFetchInstance(fetchConfigurationProvider.get());
  }

  public static AppModule_ProvideFetchInstanceFactory create(
      Provider<FetchConfiguration> fetchConfigurationProvider) {
    return new AppModule_ProvideFetchInstanceFactory(fetchConfigurationProvider);
  }

  public static Fetch provideFetchInstance(FetchConfiguration fetchConfiguration) {
    // A null Fetch from the module raises NullPointerException at this point.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFetchInstance(fetchConfiguration));
  }
}
