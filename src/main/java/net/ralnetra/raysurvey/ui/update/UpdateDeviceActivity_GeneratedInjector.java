/*
 * Declares the hook Hilt uses to inject an UpdateDeviceActivity instance.
 */
package net.ralnetra.raysurvey.ui.update;

public interface UpdateDeviceActivity_GeneratedInjector {
  void injectUpdateDeviceActivity(UpdateDeviceActivity updateDeviceActivity);
}
