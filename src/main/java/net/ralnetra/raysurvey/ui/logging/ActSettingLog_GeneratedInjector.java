/*
 * Declares the injection entry point that fills an ActSettingLog's dependencies.
 */
package net.ralnetra.raysurvey.ui.logging;

public interface ActSettingLog_GeneratedInjector {
  void injectActSettingLog(ActSettingLog actSettingLog);
}
