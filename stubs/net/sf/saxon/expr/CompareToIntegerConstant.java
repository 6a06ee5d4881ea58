// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.Arrays;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.sort.AtomicComparer;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.Int64Value;

public class CompareToIntegerConstant extends UnaryExpression implements ComparisonExpression {
    private final int operator;
    private final long constant;
    private final AtomicComparer comparer = new GeneralAtomicComparer(null, Integer.MAX_VALUE);

    public CompareToIntegerConstant(Expression operand, int operator, long constant) {
        super(operand, OperandRole.ABSORB);
        this.operator = operator;
        this.constant = constant;
    }

    public Expression getLhsExpression() { return getBaseExpression(); }
    public Expression getRhsExpression() { return Literal.makeLiteral(new Int64Value(constant)); }
    public AtomicComparer getAtomicComparer() { return comparer; }
    public int getSingletonOperator() { return operator; }
    public boolean convertsUntypedToOther() { return true; }
    public ItemType getItemType() { return BuiltInAtomicType.BOOLEAN; }
    protected int computeCardinality() { return StaticProperty.EXACTLY_ONE; }
    protected Object equalityKey() { return Arrays.asList(operator, constant); }
    public Item evaluateItem(XPathContext context) throws XPathException { return BooleanValue.get(effectiveBooleanValue(context)); }

    /**
     * Here the operand is compared item by item, as in a general comparison, so any one item of a
     * sequence can make the result true. Saxon's class evaluates its operand as a single numeric
     * value.
     */
    public boolean effectiveBooleanValue(XPathContext context) throws XPathException {
        return GeneralComparison.anyPair(getBaseExpression(), operator, new Int64Value(constant), comparer, context);
    }

    public Expression copy(RebindingMap rebindings) {
        return copied(new CompareToIntegerConstant(getBaseExpression().copy(rebindings), operator, constant));
    }
}
