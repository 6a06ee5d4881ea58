// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import net.sf.saxon.expr.*;
import net.sf.saxon.om.*;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.FunctionItemType;

// A function item whose body is a Callable.
public class CallableFunction implements Function {
    private final Callable callable;

    public CallableFunction(int arity, Callable callable, FunctionItemType type) {
        this.callable = callable;
    }

    public Sequence call(XPathContext context, Sequence[] args) throws XPathException { return callable.call(context, args); }

    public String getStringValue() {
        throw new UnsupportedOperationException("FOTY0014: a function item has no string value");
    }

    public Sequence atomize() throws XPathException {
        throw new XPathException("A function item cannot be atomized", "FOTY0013");
    }
}
