// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

public interface NamespaceResolver {
    String getURIForPrefix(String prefix, boolean useDefault);
}
