// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.PackageData;

public record RetainedStaticContext(Configuration config, String defaultCollation, String staticBaseURI) {
    public RetainedStaticContext(Configuration config) { this(config, "http://www.w3.org/2005/xpath-functions/collation/codepoint", null); }
    public Configuration getConfiguration() { return config; }
    /**
     * Always null in this stub, where Saxon returns the context's package data.
     */
    public PackageData getPackageData() { return null; }
    public String getDefaultCollationName() { return defaultCollation; }
}
