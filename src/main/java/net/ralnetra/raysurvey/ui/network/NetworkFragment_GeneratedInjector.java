/*
 * Declares the injection entry point that fills a NetworkFragment's dependencies.
 */
package net.ralnetra.raysurvey.ui.network;

public interface NetworkFragment_GeneratedInjector {
  void injectNetworkFragment(NetworkFragment networkFragment);
}
