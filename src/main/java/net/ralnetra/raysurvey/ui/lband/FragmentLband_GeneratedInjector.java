/*
 * Declares the one method used to inject dependencies into a FragmentLband.
 */
package net.ralnetra.raysurvey.ui.lband;

public interface FragmentLband_GeneratedInjector {
  void injectFragmentLband(FragmentLband fragmentLband);
}
