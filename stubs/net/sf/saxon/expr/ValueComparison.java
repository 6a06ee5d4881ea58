// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.sort.AtomicComparer;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;

public class ValueComparison extends BinaryExpression implements ComparisonExpression {
    private AtomicComparer comparer = new GeneralAtomicComparer(null, Integer.MAX_VALUE);

    public ValueComparison(Expression p0, int operator, Expression p1) { super(p0, operator, p1); }

    public AtomicComparer getAtomicComparer() { return comparer; }
    public int getSingletonOperator() { return operator; }
    public boolean convertsUntypedToOther() { return false; }
    public ItemType getItemType() { return BuiltInAtomicType.BOOLEAN; }
    public boolean effectiveBooleanValue(XPathContext context) throws XPathException { return evaluateItem(context) == BooleanValue.TRUE; }

    protected int computeCardinality() {
        return ((getLhsExpression().getCardinality() | getRhsExpression().getCardinality()) & StaticProperty.ALLOWS_ZERO)
                | StaticProperty.ALLOWS_ONE;
    }

    private static AtomicValue operand(Expression e, XPathContext context) throws XPathException {
        var iter = Atomizer.atomize(e.iterate(context));
        Item a = iter.next();
        if (a != null && iter.next() != null) {
            throw error("A value comparison operand has more than one item", "XPTY0004");
        }
        return a instanceof UntypedAtomicValue ? new StringValue(a.getStringValue()) : (AtomicValue) a;
    }

    public Item evaluateItem(XPathContext context) throws XPathException {
        AtomicValue a = operand(getLhsExpression(), context), b = operand(getRhsExpression(), context);
        return a == null || b == null ? null
                : BooleanValue.get(((GeneralAtomicComparer) comparer.provideContext(context)).compare(a, operator, b));
    }

    public Expression copy(RebindingMap rebindings) {
        ValueComparison v = copied(new ValueComparison(getLhsExpression().copy(rebindings), operator, getRhsExpression().copy(rebindings)));
        v.comparer = comparer;
        return v;
    }
}
