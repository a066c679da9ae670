/*
 * Declares one method that injects dependencies into a given BaseStationDialogFragment.
 */
package net.ralnetra.raysurvey.ui.dialogs.basestation;

public interface BaseStationDialogFragment_GeneratedInjector {
  void injectBaseStationDialogFragment(BaseStationDialogFragment baseStationDialogFragment);
}
