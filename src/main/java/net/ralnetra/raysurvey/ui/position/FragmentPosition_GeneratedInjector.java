/*
 * Lets the Hilt component inject dependencies into a FragmentPosition.
 */
package net.ralnetra.raysurvey.ui.position;

public interface FragmentPosition_GeneratedInjector {
  void injectFragmentPosition(FragmentPosition fragmentPosition);
}
