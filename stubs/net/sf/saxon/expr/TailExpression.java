// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.Collections;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

// the items of base from position start (1-based) on
public class TailExpression extends Expression {
    private final Operand base;
    private final int start;

    public TailExpression(Expression base, int start) {
        this.base = new Operand(this, base, OperandRole.SAME_FOCUS_ACTION);
        this.start = start;
    }

    public Iterable<Operand> operands() { return Collections.singletonList(base); }

    public Expression getBaseExpression() { return base.getChildExpression(); }

    public ItemType getItemType() { return getBaseExpression().getItemType(); }

    protected int computeCardinality() { return getBaseExpression().getCardinality() | StaticProperty.ALLOWS_ZERO; }

    protected int computeSpecialProperties() { return getBaseExpression().getSpecialProperties(); }

    protected Object equalityKey() { return start; }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        SequenceIterator iter = getBaseExpression().iterate(context);
        for (int i = 1; i < start && iter.next() != null; i++) {
        }
        return iter;
    }

    public Expression copy(RebindingMap rebindings) { return copied(new TailExpression(getBaseExpression().copy(rebindings), start)); }
}
