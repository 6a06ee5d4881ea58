// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.s9api;

import net.sf.saxon.Configuration;

public class Processor {
    private final Configuration config;

    public Processor(Configuration config) { this.config = config; }
    public Configuration getUnderlyingConfiguration() { return config; }
    public Object getConfigurationProperty(String name) { return config.getConfigurationProperty(name); }
}
