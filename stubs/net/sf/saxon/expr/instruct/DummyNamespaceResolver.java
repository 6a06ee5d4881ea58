// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.om.NamespaceResolver;

public final class DummyNamespaceResolver implements NamespaceResolver {
    private static final DummyNamespaceResolver INSTANCE = new DummyNamespaceResolver();

    public static DummyNamespaceResolver getInstance() { return INSTANCE; }

    public String getURIForPrefix(String prefix, boolean useDefault) {
        return prefix.isEmpty() ? "" : prefix.equals("xml") ? "http://www.w3.org/XML/1998/namespace" : null;
    }

}
