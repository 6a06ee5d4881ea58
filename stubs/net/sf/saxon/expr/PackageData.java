// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.Configuration;

public class PackageData {
    private int localLicenseId = -1;

    public PackageData(Configuration config) {}

    public int getLocalLicenseId() { return localLicenseId; }
    public void setLocalLicenseId(int id) { localLicenseId = id; }
    /**
     * Ignored here; Saxon records this flag.
     */
    public void setSchemaAware(boolean schemaAware) {}
}
