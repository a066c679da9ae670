/*
 * Declares the method that injects dependencies into an ActRTK instance.
 */
package net.ralnetra.raysurvey.ui.rtk;

public interface ActRTK_GeneratedInjector {
  void injectActRTK(ActRTK actRTK);
}
