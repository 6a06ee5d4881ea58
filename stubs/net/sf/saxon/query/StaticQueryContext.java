// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.query;

import net.sf.saxon.Configuration;

public class StaticQueryContext {
    private final Configuration config;

    public StaticQueryContext(Configuration config) { this.config = config; }
    public StaticQueryContext(Configuration config, boolean isDefault) { this.config = config; }
    public Configuration getConfiguration() { return config; }
}
