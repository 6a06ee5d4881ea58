// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.pattern;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.*;

public record NodeTestPattern(NodeTest test) implements Pattern {
    public boolean matches(Item item, XPathContext context) { return item instanceof NodeInfo n && test.matchesNode(n); }
}
