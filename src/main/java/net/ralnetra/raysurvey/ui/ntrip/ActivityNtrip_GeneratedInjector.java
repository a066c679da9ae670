/*
 * Declares the hook that injects ActivityNtrip's dependencies into an existing instance.
 */
package net.ralnetra.raysurvey.ui.ntrip;

public interface ActivityNtrip_GeneratedInjector {
  void injectActivityNtrip(ActivityNtrip activityNtrip);
}
