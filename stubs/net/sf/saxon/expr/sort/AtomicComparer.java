// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.sort;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.StringCollator;

public interface AtomicComparer {
    StringCollator getCollator();
    AtomicComparer provideContext(XPathContext context);
}
