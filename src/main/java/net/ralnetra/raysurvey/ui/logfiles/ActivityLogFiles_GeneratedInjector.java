/*
 * Declares the one method used to inject dependencies into an ActivityLogFiles.
 */
package net.ralnetra.raysurvey.ui.logfiles;

public interface ActivityLogFiles_GeneratedInjector {
  void injectActivityLogFiles(ActivityLogFiles activityLogFiles);
}
