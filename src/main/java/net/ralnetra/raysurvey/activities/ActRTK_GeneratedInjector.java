/*
 * Declares one method that receives an ActRTK instance to inject into.
 */
package net.ralnetra.raysurvey.activities;

public interface ActRTK_GeneratedInjector {
  void injectActRTK(ActRTK actRTK);
}
