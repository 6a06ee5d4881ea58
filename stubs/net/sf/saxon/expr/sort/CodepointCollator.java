// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.sort;

import net.sf.saxon.lib.StringCollator;

public enum CodepointCollator implements StringCollator {
    INSTANCE;

    public static CodepointCollator getInstance() { return INSTANCE; }
    public String getCollationURI() { return "http://www.w3.org/2005/xpath-functions/collation/codepoint"; }
    public Comparable<?> getCollationKey(CharSequence s) { return s.toString(); }
}
