// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.XPathContextMinor;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ManualIterator;

public class Closure implements Sequence {
    protected Expression expression;
    protected XPathContext savedXPathContext;

    public Closure(Expression expression, XPathContext context) throws XPathException {
        this.expression = expression;
        savedXPathContext = context instanceof XPathContextMinor c ? XPathContextMajor.newThreadContext(c) : context;
        var f = context.getCurrentIterator();
        if (f != null) {
            ManualIterator m = new ManualIterator(f.current(), f.position());
            int last = f.getLength();
            m.setLastPositionFinder(() -> last);
            savedXPathContext.setCurrentIterator(m);
        }
    }

    public SequenceIterator iterate() throws XPathException { return expression.iterate(savedXPathContext); }
}
