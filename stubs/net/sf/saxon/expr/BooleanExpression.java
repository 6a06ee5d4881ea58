// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.List;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.BooleanValue;

public abstract class BooleanExpression extends BinaryExpression {

    protected BooleanExpression(Expression p0, int operator, Expression p1) { super(p0, operator, p1); }

    protected OperandRole getOperandRole(int arg) { return OperandRole.INSPECT; }
    public ItemType getItemType() { return BuiltInAtomicType.BOOLEAN; }
    protected int computeCardinality() { return StaticProperty.EXACTLY_ONE; }
    public Item evaluateItem(XPathContext context) throws XPathException { return BooleanValue.get(effectiveBooleanValue(context)); }

    public static void listAndComponents(Expression exp, List<Expression> list) {
        if (exp instanceof AndExpression a) {
            listAndComponents(a.getLhsExpression(), list);
            listAndComponents(a.getRhsExpression(), list);
        } else {
            list.add(exp);
        }
    }

    public boolean effectiveBooleanValue(XPathContext context) throws XPathException {
        boolean and = operator == Token.AND;
        return getLhsExpression().effectiveBooleanValue(context) == and ? getRhsExpression().effectiveBooleanValue(context) : !and;
    }

    public Expression copy(RebindingMap rebindings) {
        Expression a = getLhsExpression().copy(rebindings), b = getRhsExpression().copy(rebindings);
        return copied(operator == Token.AND ? new AndExpression(a, b) : new OrExpression(a, b));
    }
}
