// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.trans.XPathException;

public class DocumentFn extends SystemFunction {
    public DocumentFn() { super("document", NodeKindTest.DOCUMENT, StaticProperty.ALLOWS_ZERO_OR_MORE); }
    public Sequence call(XPathContext context, Sequence[] args) throws XPathException { return new Doc().call(context, args); }
}
