/*
 * Single-method contract whose implementer receives a MyApplication instance to act on.
 */
package net.ralnetra.raysurvey;

public interface MyApplication_GeneratedInjector {
  void injectMyApplication(MyApplication myApplication);
}
