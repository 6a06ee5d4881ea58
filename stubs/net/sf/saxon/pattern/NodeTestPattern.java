// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.pattern;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.*;

public class NodeTestPattern extends Pattern {
    private final NodeTest test;

    public NodeTestPattern(NodeTest test) { this.test = test; }

    public boolean matches(Item item, XPathContext context) { return item instanceof NodeInfo && test.matchesNode((NodeInfo) item); }

    public boolean equals(Object o) { return o instanceof NodeTestPattern && ((NodeTestPattern) o).test.equals(test); }

    public int hashCode() { return test.hashCode() + 7; }
}
