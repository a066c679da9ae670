/*
 * Declares the injection entry point that fills an ActivityMap's dependencies.
 */
package net.ralnetra.raysurvey.ui.main;

public interface ActivityMap_GeneratedInjector {
  void injectActivityMap(ActivityMap activityMap);
}
