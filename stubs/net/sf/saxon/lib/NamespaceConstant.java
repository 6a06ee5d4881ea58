// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

public final class NamespaceConstant {
    public static final String SCHEMA = "http://www.w3.org/2001/XMLSchema";
    // the host engine's own namespace (as in its feature URIs)
    public static final String SAXON = "http://saxon.sf.net/";
    public static final String SAXON_GENERATED_VARIABLE = SAXON + "generated-variable";

    private NamespaceConstant() {
    }
}
