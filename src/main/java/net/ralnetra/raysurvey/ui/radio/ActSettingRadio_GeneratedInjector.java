/*
 * Lets the Hilt component inject dependencies into an ActSettingRadio.
 */
package net.ralnetra.raysurvey.ui.radio;

public interface ActSettingRadio_GeneratedInjector {
  void injectActSettingRadio(ActSettingRadio actSettingRadio);
}
