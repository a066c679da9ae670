/*
 * Builds a NetworkManager from an application Context. get() reads the Context from its provider
 * at call time and passes it to AppModule.INSTANCE.providesNetworkManager. Unlike the stateless
 * factories, each create() call returns a new factory bound to the given provider.
 */
package net.ralnetra.raysurvey.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.ralnetra.raysurvey.network.NetworkManager;

public final class AppModule_ProvidesNetworkManagerFactory implements Factory<NetworkManager> {
  private final Provider<Context> appContextProvider;

  public AppModule_ProvidesNetworkManagerFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public NetworkManager get() {
    return providesNetworkManager(appContextProvider.get());
  }

  public static AppModule_ProvidesNetworkManagerFactory create(
      Provider<Context> appContextProvider) {
    return new AppModule_ProvidesNetworkManagerFactory(appContextProvider);
  }

  public static NetworkManager providesNetworkManager(Context appContext) {
    // A null result fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providesNetworkManager(appContext));
  }
}
