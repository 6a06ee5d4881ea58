// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.pattern;

import net.sf.saxon.expr.*;
import net.sf.saxon.om.*;
import net.sf.saxon.trans.XPathException;

// Matches the items that the selection expression selects in the given context.
public class NodeSetPattern extends Pattern {
    private final Expression selection;

    public NodeSetPattern(Expression selection) { this.selection = selection; }

    public Expression getSelectionExpression() { return selection; }

    public boolean matches(Item item, XPathContext context) throws XPathException {
        SequenceIterator it = selection.iterate(context);
        for (Item i; (i = it.next()) != null; ) {
            if (i.equals(item)) {
                it.close();
                return true;
            }
        }
        return false;
    }

    public boolean equals(Object o) { return o instanceof NodeSetPattern && ((NodeSetPattern) o).selection.equals(selection); }

    public int hashCode() { return selection.hashCode() + 3; }
}
