/*
 * Declares the hook that injects ActSettingOperation's dependencies into an existing instance.
 */
package net.ralnetra.raysurvey.ui.operation;

public interface ActSettingOperation_GeneratedInjector {
  void injectActSettingOperation(ActSettingOperation actSettingOperation);
}
