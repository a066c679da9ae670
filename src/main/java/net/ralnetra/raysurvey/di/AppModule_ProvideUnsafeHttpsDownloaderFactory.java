/*
 * Supplies an UnsafeHttpsDownloader to the Dagger graph by asking AppModule.INSTANCE on every
 * get() call; the factory keeps no state, so one shared instance serves all callers.
 */
package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.ralnetra.raysurvey.download.UnsafeHttpsDownloader;

public final class AppModule_ProvideUnsafeHttpsDownloaderFactory implements Factory<UnsafeHttpsDownloader> {
  @Override
  public UnsafeHttpsDownloader get() {
    return provideUnsafeHttpsDownloader();
  }

  public static AppModule_ProvideUnsafeHttpsDownloaderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UnsafeHttpsDownloader provideUnsafeHttpsDownloader() {
    // A null return from the module method is rejected here with a NullPointerException instead of
    // entering the graph.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUnsafeHttpsDownloader());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideUnsafeHttpsDownloaderFactory INSTANCE = new AppModule_ProvideUnsafeHttpsDownloaderFactory();
  }
}
