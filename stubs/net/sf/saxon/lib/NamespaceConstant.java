// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

public class NamespaceConstant {
    public static final String SCHEMA = "http://www.w3.org/2001/XMLSchema", SAXON = "http://saxon.sf.net/",
            SAXON_GENERATED_VARIABLE = SAXON + "generated-variable";
}
