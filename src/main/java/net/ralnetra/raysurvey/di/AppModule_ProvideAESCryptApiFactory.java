/*
 * Supplies AESCryptAPI objects to Dagger by passing a CoreSecurity from its provider to
 * AppModule.INSTANCE.provideAESCryptApi and rejecting a null result. The instance get() path and
 * the static create/provide entry points all lead to that one module call.
 */
package net.ralnetra.raysurvey.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.security.AESCryptAPI;
import net.ralnetra.raysurvey.security.CoreSecurity;

public final class AppModule_ProvideAESCryptApiFactory implements Factory<AESCryptAPI> {
  private final Provider<CoreSecurity> coreSecurityProvider;

  public AppModule_ProvideAESCryptApiFactory(Provider<CoreSecurity> coreSecurityProvider) {
    this.coreSecurityProvider = coreSecurityProvider;
  }

  @Override
  public AESCryptAPI get() {
    // Each call pulls a CoreSecurity afresh and reruns the module method, because nothing is
    // cached in this factory.
    return provideAESCryptApi(coreSecurityProvider.get());
  }

  public static AppModule_ProvideAESCryptApiFactory create(
      Provider<CoreSecurity> coreSecurityProvider) {
    return new AppModule_ProvideAESCryptApiFactory(coreSecurityProvider);
  }

  public static AESCryptAPI provideAESCryptApi(CoreSecurity coreSecurity) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAESCryptApi(coreSecurity));
  }
}
