// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

public class TailExpression extends UnaryExpression {
    private final int start;

    public TailExpression(Expression base, int start) {
        super(base, OperandRole.SAME_FOCUS_ACTION);
        this.start = start;
    }

    public ItemType getItemType() { return getBaseExpression().getItemType(); }
    protected int computeCardinality() { return super.computeCardinality() | StaticProperty.ALLOWS_ZERO; }
    protected int computeSpecialProperties() { return getBaseExpression().getSpecialProperties(); }
    protected Object equalityKey() { return start; }
    public Expression copy(RebindingMap rebindings) { return copied(new TailExpression(getBaseExpression().copy(rebindings), start)); }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        return tail(getBaseExpression().iterate(context));
    }

    // a copy skips too
    private SequenceIterator tail(SequenceIterator iter) throws XPathException {
        for (int i = 1; i < start && iter.next() != null; i++) {
        }
        return new SequenceIterator() {
            public Item next() throws XPathException { return iter.next(); }
            public SequenceIterator getAnother() throws XPathException { return tail(iter.getAnother()); }
        };
    }
}
