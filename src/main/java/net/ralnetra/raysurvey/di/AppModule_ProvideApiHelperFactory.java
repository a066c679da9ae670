package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.api.ApiHelperImpl;
import net.ralnetra.raysurvey.api.RayAPIService;
import net.ralnetra.raysurvey.security.CoreSecurity;

public final class AppModule_ProvideApiHelperFactory implements Factory<ApiHelperImpl> {
  private final Provider<RayAPIService> rayAPIServiceProvider;

  private final Provider<CoreSecurity> coreSecurityProvider;

  public AppModule_ProvideApiHelperFactory(Provider<RayAPIService> rayAPIServiceProvider,
      Provider<CoreSecurity> coreSecurityProvider) {
    this.rayAPIServiceProvider = rayAPIServiceProvider;
    this.coreSecurityProvider = coreSecurityProvider;
  }

  @Override
  public ApiHelperImpl get() {
    // Java evaluates arguments left to right, so the RayAPIService provider is asked before the
    // CoreSecurity provider on every call.
    return provideApiHelper(rayAPIServiceProvider.get(), coreSecurityProvider.get());
  }

  public static AppModule_ProvideApiHelperFactory create(
      Provider<RayAPIService> rayAPIServiceProvider, Provider<CoreSecurity> coreSecurityProvider) {
    return new AppModule_ProvideApiHelperFactory(rayAPIServiceProvider, coreSecurityProvider);
  }

  public static ApiHelperImpl provideApiHelper(RayAPIService rayAPIService,
      CoreSecurity coreSecurity) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // normal return always carries a helper.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideApiHelper(rayAPIService, coreSecurity));
  }
}
