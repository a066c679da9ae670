/*
 * Declares the call through which an NtripService instance receives its injected fields.
 */
package net.ralnetra.raysurvey.ntrip;

public interface NtripService_GeneratedInjector {
  void injectNtripService(NtripService ntripService);
}
