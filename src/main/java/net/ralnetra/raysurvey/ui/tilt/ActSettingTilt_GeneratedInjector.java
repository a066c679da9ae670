/*
 * Declares the hook Hilt uses to inject an ActSettingTilt instance.
 */
package net.ralnetra.raysurvey.ui.tilt;

public interface ActSettingTilt_GeneratedInjector {
  void injectActSettingTilt(ActSettingTilt actSettingTilt);
}
