/*
 * Declares the one method used to inject dependencies into a GSMSettingActivity.
 */
package net.ralnetra.raysurvey.ui.gsm;

public interface GSMSettingActivity_GeneratedInjector {
  void injectGSMSettingActivity(GSMSettingActivity gSMSettingActivity);
}
