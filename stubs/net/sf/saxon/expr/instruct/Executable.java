// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.PackageData;

public class Executable {
    private final Configuration config;
    private boolean schemaAware;
    private PackageData topLevelPackage;
    private GlobalContextRequirement globalContextRequirement;

    public Executable(Configuration config) { this.config = config; }

    public Configuration getConfiguration() { return config; }
    public boolean isSchemaAware() { return schemaAware; }
    public void setSchemaAware(boolean b) { schemaAware = b; }
    public PackageData getTopLevelPackage() { return topLevelPackage; }
    public void setTopLevelPackage(PackageData p) { topLevelPackage = p; }
    public GlobalContextRequirement getGlobalContextRequirement() { return globalContextRequirement; }
    public void setGlobalContextRequirement(GlobalContextRequirement r) { globalContextRequirement = r; }
}
