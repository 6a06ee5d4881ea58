// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import java.util.Iterator;

public interface NamespaceResolver {
    // null if the prefix is not declared
    String getURIForPrefix(String prefix, boolean useDefault);

    Iterator<String> iteratePrefixes();
}
