// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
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
        SequenceIterator iter = getBaseExpression().iterate(context);
        for (int i = 1; i < start && iter.next() != null; i++) {
        }
        return iter;
    }
}
