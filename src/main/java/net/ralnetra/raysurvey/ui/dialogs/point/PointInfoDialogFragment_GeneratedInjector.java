/*
 * Declares one method that injects dependencies into a given PointInfoDialogFragment.
 */
package net.ralnetra.raysurvey.ui.dialogs.point;

public interface PointInfoDialogFragment_GeneratedInjector {
  void injectPointInfoDialogFragment(PointInfoDialogFragment pointInfoDialogFragment);
}
