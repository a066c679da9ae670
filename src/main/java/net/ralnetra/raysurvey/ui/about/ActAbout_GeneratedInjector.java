/*
 * Declares the call through which an ActAbout instance receives its injected members.
 */
package net.ralnetra.raysurvey.ui.about;

public interface ActAbout_GeneratedInjector {
  void injectActAbout(ActAbout actAbout);
}
