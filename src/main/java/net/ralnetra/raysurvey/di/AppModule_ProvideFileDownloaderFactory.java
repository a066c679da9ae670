package net.ralnetra.raysurvey.di;

import com.tonyodev.fetch2.Fetch;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.download.FileDownloader;
import net.ralnetra.raysurvey.security.CoreSecurity;

public final class AppModule_ProvideFileDownloaderFactory implements Factory<FileDownloader> {
  private final Provider<Fetch> fetchProvider;

  private final Provider<CoreSecurity> coreSecurityProvider;

  public AppModule_ProvideFileDownloaderFactory(Provider<Fetch> fetchProvider,
      Provider<CoreSecurity> coreSecurityProvider) {
    this.fetchProvider = fetchProvider;
    this.coreSecurityProvider = coreSecurityProvider;
  }

  @Override
  public FileDownloader get() {
    // Fetch is requested before CoreSecurity, following Java's left-to-right argument order, and
    // nothing is retained between calls.
    return provideFileDownloader(fetchProvider.get(), coreSecurityProvider.get());
  }

  public static AppModule_ProvideFileDownloaderFactory create(Provider<Fetch> fetchProvider,
      Provider<CoreSecurity> coreSecurityProvider) {
    return new AppModule_ProvideFileDownloaderFactory(fetchProvider, coreSecurityProvider);
  }

  public static FileDownloader provideFileDownloader(Fetch fetch, CoreSecurity coreSecurity) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFileDownloader(fetch, coreSecurity));
  }
}
