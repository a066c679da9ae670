/*
 * Declares one method that injects dependencies into a given ActivityBluetooth.
 */
package net.ralnetra.raysurvey.ui.device;

public interface ActivityBluetooth_GeneratedInjector {
  void injectActivityBluetooth(ActivityBluetooth activityBluetooth);
}
