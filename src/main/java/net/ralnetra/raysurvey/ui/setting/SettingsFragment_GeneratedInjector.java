/*
 * Declares the hook Hilt uses to inject a SettingsFragment instance.
 */
package net.ralnetra.raysurvey.ui.setting;

public interface SettingsFragment_GeneratedInjector {
  void injectSettingsFragment(SettingsFragment settingsFragment);
}
