// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.pattern.NodeKindTest;

public class Doc extends SystemFunction {
    public Doc() { super("doc", NodeKindTest.DOCUMENT, StaticProperty.ALLOWS_ZERO_OR_ONE); }
}
