// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.query;

public class QueryModule {
    public QueryModule(StaticQueryContext staticContext) { }
}
