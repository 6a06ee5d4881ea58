// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.PackageData;

public class Executable {
    private PackageData topLevelPackage;
    private GlobalContextRequirement globalContextRequirement;

    /**
     * The configuration is discarded here and setSchemaAware does nothing, while Saxon's
     * Executable keeps both.
     */
    public Executable(Configuration config) { }

    public void setSchemaAware(boolean b) { }
    public PackageData getTopLevelPackage() { return topLevelPackage; }
    public void setTopLevelPackage(PackageData p) { topLevelPackage = p; }
    public GlobalContextRequirement getGlobalContextRequirement() { return globalContextRequirement; }
    public void setGlobalContextRequirement(GlobalContextRequirement r) { globalContextRequirement = r; }
}
