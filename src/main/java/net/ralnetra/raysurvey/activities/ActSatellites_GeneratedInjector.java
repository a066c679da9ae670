/*
 * Declares one method that receives an ActSatellites instance to inject into.
 */
package net.ralnetra.raysurvey.activities;

public interface ActSatellites_GeneratedInjector {
  void injectActSatellites(ActSatellites actSatellites);
}
