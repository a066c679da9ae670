package net.ralnetra.raysurvey.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.storage.StorageManager;

public final class AppModule_ProvideStorageManagerFactory implements Factory<StorageManager> {
  private final Provider<Context> appContextProvider;

  public AppModule_ProvideStorageManagerFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public StorageManager get() {
    // Context is pulled from its provider on every call, and the module method runs again each
    // time.
    return provideStorageManager(appContextProvider.get());
  }

  public static AppModule_ProvideStorageManagerFactory create(Provider<Context> appContextProvider) {
    return new AppModule_ProvideStorageManagerFactory(appContextProvider);
  }

  public static StorageManager provideStorageManager(Context appContext) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStorageManager(appContext));
  }
}
