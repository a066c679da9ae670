/*
 * Declares the one method used to inject dependencies into a LicenseActivity.
 */
package net.ralnetra.raysurvey.ui.license;

public interface LicenseActivity_GeneratedInjector {
  void injectLicenseActivity(LicenseActivity licenseActivity);
}
