// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.Arrays;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.UntypedAtomicValue;

public class IntegerRangeTest extends Expression {
    private final Operand value, min, max;

    public IntegerRangeTest(Expression value, Expression min, Expression max) {
        this.value = new Operand(this, value, OperandRole.ABSORB);
        this.min = new Operand(this, min, OperandRole.ABSORB);
        this.max = new Operand(this, max, OperandRole.ABSORB);
    }

    public Iterable<Operand> operands() { return Arrays.asList(value, min, max); }
    public Expression getValue() { return value.getChildExpression(); }
    public Expression getMin() { return min.getChildExpression(); }
    public Expression getMax() { return max.getChildExpression(); }
    public ItemType getItemType() { return BuiltInAtomicType.BOOLEAN; }
    protected int computeCardinality() { return StaticProperty.EXACTLY_ONE; }
    public Item evaluateItem(XPathContext context) throws XPathException { return BooleanValue.get(effectiveBooleanValue(context)); }

    public Expression copy(RebindingMap rebindings) {
        return copied(new IntegerRangeTest(getValue().copy(rebindings), getMin().copy(rebindings), getMax().copy(rebindings)));
    }

    public boolean effectiveBooleanValue(XPathContext context) throws XPathException {
        SequenceIterator iter = Atomizer.atomize(getValue().iterate(context));
        NumericValue lo = (NumericValue) getMin().evaluateItem(context), hi = (NumericValue) getMax().evaluateItem(context);
        for (Item item; (item = iter.next()) != null; ) {
            if (!(item instanceof NumericValue || item instanceof UntypedAtomicValue)) {
                throw error("Cannot compare " + ((AtomicValue) item).getUType() + " with a number", "XPTY0004");
            }
            NumericValue n = (NumericValue) (item instanceof UntypedAtomicValue u
                    ? GeneralAtomicComparer.convert(u, lo, context.getConfiguration().getConversionRules()) : item);
            if (n.isWholeNumber() && n.compareTo(lo) >= 0 && n.compareTo(hi) <= 0) {
                return true;
            }
        }
        return false;
    }
}
