// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

public class MemoClosure extends Closure {
    private GroundedValue value;

    public MemoClosure(Expression expression, XPathContext context) throws XPathException { super(expression, context); }

    /**
     * Reads the whole sequence at first use, unlike Saxon's memo closure, which reads items only
     * as they are asked for.
     */
    public synchronized SequenceIterator iterate() throws XPathException {
        if (value == null) {
            value = SequenceExtent.makeSequenceExtent(super.iterate());
        }
        return value.iterate();
    }
}
