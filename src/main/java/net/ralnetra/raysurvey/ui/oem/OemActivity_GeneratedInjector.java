package net.ralnetra.raysurvey.ui.oem;

/**
 * Declares the hook that injects OemActivity's dependencies into an existing instance.
 */
public interface OemActivity_GeneratedInjector {
  void injectOemActivity(OemActivity oemActivity);
}
