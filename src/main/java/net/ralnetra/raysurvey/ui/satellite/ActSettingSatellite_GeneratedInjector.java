/*
 * Declares the method that injects dependencies into an ActSettingSatellite instance.
 */
package net.ralnetra.raysurvey.ui.satellite;

public interface ActSettingSatellite_GeneratedInjector {
  void injectActSettingSatellite(ActSettingSatellite actSettingSatellite);
}
