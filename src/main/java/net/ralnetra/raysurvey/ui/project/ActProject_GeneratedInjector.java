/*
 * Lets the Hilt component inject dependencies into an ActProject.
 */
package net.ralnetra.raysurvey.ui.project;

public interface ActProject_GeneratedInjector {
  void injectActProject(ActProject actProject);
}
