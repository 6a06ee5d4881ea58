// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.pattern;

import net.sf.saxon.expr.*;
import net.sf.saxon.om.*;
import net.sf.saxon.trans.XPathException;

public record NodeSetPattern(Expression selection) implements Pattern {
    public Expression getSelectionExpression() { return selection; }

    public boolean matches(Item item, XPathContext context) throws XPathException {
        SequenceIterator it = selection.iterate(context);
        for (Item i; (i = it.next()) != null; ) {
            if (i.equals(item)) {
                return true;
            }
        }
        return false;
    }
}
