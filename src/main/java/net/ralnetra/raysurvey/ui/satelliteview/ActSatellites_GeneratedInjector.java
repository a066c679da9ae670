/*
 * Declares the method that injects dependencies into an ActSatellites instance.
 */
package net.ralnetra.raysurvey.ui.satelliteview;

public interface ActSatellites_GeneratedInjector {
  void injectActSatellites(ActSatellites actSatellites);
}
