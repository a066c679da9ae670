package net.ralnetra.raysurvey.di;

import android.content.Context;

import com.tonyodev.fetch2.FetchConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.download.UnsafeHttpsDownloader;

public final class AppModule_ProvideFetchConfigurationFactory implements Factory<FetchConfiguration> {
  private final Provider<Context> appContextProvider;

  private final Provider<UnsafeHttpsDownloader> unsafeHttpsDownloaderProvider;

  public AppModule_ProvideFetchConfigurationFactory(Provider<Context> appContextProvider,
      Provider<UnsafeHttpsDownloader> unsafeHttpsDownloaderProvider) {
    this.appContextProvider = appContextProvider;
    this.unsafeHttpsDownloaderProvider = unsafeHttpsDownloaderProvider;
  }

  @Override
  public FetchConfiguration get() {
    // Context is resolved before the downloader, and both are fetched anew each time get() runs.
    return provideFetchConfiguration(appContextProvider.get(), unsafeHttpsDownloaderProvider.get());
  }

  public static AppModule_ProvideFetchConfigurationFactory create(
      Provider<Context> appContextProvider,
      Provider<UnsafeHttpsDownloader> unsafeHttpsDownloaderProvider) {
    return new AppModule_ProvideFetchConfigurationFactory(appContextProvider, unsafeHttpsDownloaderProvider);
  }

  public static FetchConfiguration provideFetchConfiguration(Context appContext,
      UnsafeHttpsDownloader unsafeHttpsDownloader) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFetchConfiguration(appContext, unsafeHttpsDownloader));
  }
}
