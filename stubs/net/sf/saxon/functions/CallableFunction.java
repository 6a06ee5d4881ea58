// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import net.sf.saxon.expr.*;
import net.sf.saxon.om.*;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.FunctionItemType;

public record CallableFunction(int arity, Callable callable, FunctionItemType type) implements Function {
    public Sequence call(XPathContext context, Sequence[] args) throws XPathException { return callable.call(context, args); }
    public String getStringValue() { throw new UnsupportedOperationException("FOTY0014"); }
    public Sequence atomize() throws XPathException { throw new XPathException("A function item cannot be atomized", "FOTY0013"); }
}
