package net.ralnetra.raysurvey.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.security.CoreSecurity;

public final class AppModule_ProvideCoreSecurityFactory implements Factory<CoreSecurity> {
  private final Provider<Context> appContextProvider;

  public AppModule_ProvideCoreSecurityFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public CoreSecurity get() {
    return provideCoreSecurity(appContextProvider.get());
  }

  public static AppModule_ProvideCoreSecurityFactory create(Provider<Context> appContextProvider) {
    return new AppModule_ProvideCoreSecurityFactory(appContextProvider);
  }

  public static CoreSecurity provideCoreSecurity(Context appContext) {
    // A null return from the module method becomes a NullPointerException here rather than a null
    // dependency.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCoreSecurity(appContext));
  }
}
