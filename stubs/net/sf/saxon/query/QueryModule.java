// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.query;

import net.sf.saxon.Configuration;

public class QueryModule {
    private final StaticQueryContext staticContext;

    public QueryModule(StaticQueryContext staticContext) { this.staticContext = staticContext; }

    public Configuration getConfiguration() { return staticContext.getConfiguration(); }
}
