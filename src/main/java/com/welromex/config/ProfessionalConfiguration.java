/*
 * Configuration whose licence checks all fail. The search for a licence runs once, from the
 * constructor, and finds nothing. From then on every feature test answers false, so
 * checkLicensedFeature and reportIfMissingLicenseFeature always throw a LicenseException with
 * reason LICENSE_NOT_FOUND.
 */
package com.welromex.config;

import net.sf.saxon.Configuration;
import net.sf.saxon.trans.LicenseException;

// Holds the licence logic. A licence would have to be verified against the vendor's key; this
// project holds neither a licence nor a key, so the lookup never succeeds and every licensed
// feature is refused.
public class ProfessionalConfiguration extends Configuration {

    private static final String NOT_FOUND = "No license file found";
    // LicenseException reason: no licence was found (EnterpriseConfiguration uses 5 for other failures)
    public static final int LICENSE_NOT_FOUND = 4;

    /**
     * Set once, under the lock in loadLicense; volatile so isLicenseNotFound sees it without
     * taking that lock.
     */
    private volatile boolean searched;

    // The licence is looked for once, when the configuration is built.
    public ProfessionalConfiguration() {
        // This calls the overridable setLicensedFeatures, so a subclass override runs before the
        // subclass's own field initialisers.
        loadLicense();
    }

    public boolean isLicenseNotFound() {
        return searched;
    }

    public boolean isLicenseFound() {
        return false;
    }

    // Looks for the licence once; the features are then derived from what was found (nothing).
    public synchronized void loadLicense() {
        if (!searched) {
            searched = true;
            setLicensedFeatures();
        }
    }

    /**
     * Always throws, even though the search itself completed.
     */
    public void forceLoadLicense() {
        loadLicense();
        throw new LicenseException(NOT_FOUND, LICENSE_NOT_FOUND);
    }

    protected void setLicensedFeatures() {
    }

    protected boolean testFeature(int feature) {
        return false;
    }

    // The value of a feature flag in the licence: there is no licence, so none is set.
    public String getFeature(String key) {
        return null;
    }

    @Override
    public boolean isLicensedFeature(int feature) {
        loadLicense();
        return isLicenseFound() && testFeature(feature);
    }

    // No secondary (local) licence is ever registered.
    public boolean isFeatureAllowedBySecondaryLicense(int localLicenseId, int feature) {
        return false;
    }

    public void reportIfMissingLicenseFeature(int feature, String name) {
        if (!isLicensedFeature(feature)) {
            throw new LicenseException(NOT_FOUND + ". A license is needed to use " + name, LICENSE_NOT_FOUND);
        }
    }

    @Override
    public void checkLicensedFeature(int feature, String name, int localLicenseId) throws LicenseException {
        // A negative localLicenseId means no secondary licence applies. Since
        // isFeatureAllowedBySecondaryLicense is always false, every call reaches
        // reportIfMissingLicenseFeature and throws.
        if (localLicenseId < 0 || !isFeatureAllowedBySecondaryLicense(localLicenseId, feature)) {
            reportIfMissingLicenseFeature(feature, name);
        }
    }
}
