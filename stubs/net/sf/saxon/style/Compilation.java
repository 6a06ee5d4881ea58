// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.PackageData;
import net.sf.saxon.trans.CompilerInfo;

public class Compilation {
    private final Configuration config;
    private final CompilerInfo compilerInfo;
    private PackageData packageData;

    public Compilation(Configuration config, CompilerInfo compilerInfo) {
        this.config = config;
        this.compilerInfo = compilerInfo;
    }

    public Configuration getConfiguration() { return config; }
    public CompilerInfo getCompilerInfo() { return compilerInfo; }
    public PackageData getPackageData() { return packageData; }
    public void setPackageData(PackageData p) { packageData = p; }
}
