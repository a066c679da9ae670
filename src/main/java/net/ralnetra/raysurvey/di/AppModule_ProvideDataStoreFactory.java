package net.ralnetra.raysurvey.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.datastore.SettingDataStore;

public final class AppModule_ProvideDataStoreFactory implements Factory<SettingDataStore> {
  private final Provider<Context> appContextProvider;

  public AppModule_ProvideDataStoreFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public SettingDataStore get() {
    return provideDataStore(appContextProvider.get());
  }

  public static AppModule_ProvideDataStoreFactory create(Provider<Context> appContextProvider) {
    return new AppModule_ProvideDataStoreFactory(appContextProvider);
  }

  public static SettingDataStore provideDataStore(Context appContext) {
    // Passes the Context straight through. checkNotNullFromProvides makes a null SettingDataStore
    // fail at once with NullPointerException instead of surfacing later where it is used.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDataStore(appContext));
  }
}
