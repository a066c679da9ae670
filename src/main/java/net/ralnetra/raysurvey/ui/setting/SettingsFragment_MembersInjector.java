/*
 * Fills the networkManager field of a SettingsFragment from a Provider of NetworkManager under
 * Dagger's MembersInjector contract. The constructor and create only store the provider, and each
 * injectMembers call fetches a value and hands it to the static injectNetworkManager, which
 * assigns the field directly.
 */
package net.ralnetra.raysurvey.ui.setting;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.ralnetra.raysurvey.network.NetworkManager;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<NetworkManager> networkManagerProvider;

  public SettingsFragment_MembersInjector(
      Provider<NetworkManager> networkManagerProvider) {
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<NetworkManager> networkManagerProvider) {
    return new SettingsFragment_MembersInjector(networkManagerProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // Provider.get runs on every call, so whether fragments share one NetworkManager depends on
    // how the provider is scoped.
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  public static void injectNetworkManager(SettingsFragment instance,
      NetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
