/*
 * Lets the Hilt component inject dependencies into an ActivityReport.
 */
package net.ralnetra.raysurvey.ui.reports;

public interface ActivityReport_GeneratedInjector {
  void injectActivityReport(ActivityReport activityReport);
}
