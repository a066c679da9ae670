/*
 * Declares one method that injects dependencies into a given DataFragment.
 */
package net.ralnetra.raysurvey.ui.data;

public interface DataFragment_GeneratedInjector {
  void injectDataFragment(DataFragment dataFragment);
}
