// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.Arrays;
import java.util.Collections;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.sort.AtomicComparer;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.Int64Value;

// operand op constant, compared as a general comparison
public class CompareToIntegerConstant extends Expression implements ComparisonExpression {
    private final Operand operand;
    private final int operator;
    private final long constant;
    private final GeneralAtomicComparer comparer = new GeneralAtomicComparer(null, Integer.MAX_VALUE);

    public CompareToIntegerConstant(Expression operand, int operator, long constant) {
        this.operand = new Operand(this, operand, OperandRole.ABSORB);
        this.operator = operator;
        this.constant = constant;
    }

    public Iterable<Operand> operands() { return Collections.singletonList(operand); }

    public Expression getLhsExpression() { return operand.getChildExpression(); }

    public Expression getRhsExpression() { return Literal.makeLiteral(new Int64Value(constant)); }

    public AtomicComparer getAtomicComparer() { return comparer; }

    public int getSingletonOperator() { return operator; }

    public boolean convertsUntypedToOther() { return true; }

    public ItemType getItemType() { return BuiltInAtomicType.BOOLEAN; }

    protected int computeCardinality() { return StaticProperty.EXACTLY_ONE; }

    protected Object equalityKey() { return Arrays.asList(operator, constant); }

    public boolean effectiveBooleanValue(XPathContext context) throws XPathException {
        SequenceIterator iter = Atomizer.atomize(getLhsExpression().iterate(context));
        for (Item a; (a = iter.next()) != null; ) {
            if (comparer.compareGeneral((AtomicValue) a, operator, new Int64Value(constant), context.getConfiguration().getConversionRules())) {
                return true;
            }
        }
        return false;
    }

    public Item evaluateItem(XPathContext context) throws XPathException { return BooleanValue.get(effectiveBooleanValue(context)); }

    public Expression copy(RebindingMap rebindings) {
        return copied(new CompareToIntegerConstant(getLhsExpression().copy(rebindings), operator, constant));
    }
}
