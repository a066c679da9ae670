/*
 * Declares the call through which a FragmentBaseline instance receives its injected members.
 */
package net.ralnetra.raysurvey.ui.baseline;

public interface FragmentBaseline_GeneratedInjector {
  void injectFragmentBaseline(FragmentBaseline fragmentBaseline);
}
