/*
 * Declares the call through which an ActSettingAntenna instance receives its injected members.
 */
package net.ralnetra.raysurvey.ui.antenna;

public interface ActSettingAntenna_GeneratedInjector {
  void injectActSettingAntenna(ActSettingAntenna actSettingAntenna);
}
