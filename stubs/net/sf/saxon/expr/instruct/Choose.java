// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.EmptyIterator;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;

public class Choose extends Expression {
    private final List<Operand> operands = new ArrayList<>();

    public Choose(Expression[] conditions, Expression[] actions) {
        for (int i = 0; i < conditions.length; i++) {
            operands.add(new Operand(this, conditions[i], OperandRole.INSPECT));
            operands.add(new Operand(this, actions[i], OperandRole.SAME_FOCUS_ACTION));
        }
    }

    public int getNumberOfConditions() { return operands.size() / 2; }
    public Expression getCondition(int i) { return operands.get(2 * i).getChildExpression(); }
    public Expression getAction(int i) { return operands.get(2 * i + 1).getChildExpression(); }
    public Iterable<Operand> operands() { return operands; }

    public ItemType getItemType() {
        ItemType t = getAction(0).getItemType();
        for (int i = 1; i < getNumberOfConditions(); i++) {
            t = Type.getCommonSuperType(t, getAction(i).getItemType(), getConfiguration().getTypeHierarchy());
        }
        return t;
    }

    protected int computeCardinality() {
        int n = getNumberOfConditions(), c = Literal.isConstantBoolean(getCondition(n - 1), true) ? 0 : StaticProperty.ALLOWS_ZERO;
        for (int i = 0; i < n; i++) {
            c |= getAction(i).getCardinality();
        }
        return c;
    }

    public Expression copy(RebindingMap rebindings) {
        int n = getNumberOfConditions();
        Expression[] c = new Expression[n], a = new Expression[n];
        for (int i = 0; i < n; i++) {
            c[i] = getCondition(i).copy(rebindings);
            a[i] = getAction(i).copy(rebindings);
        }
        return copied(new Choose(c, a));
    }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        for (int i = 0; i < getNumberOfConditions(); i++) {
            if (getCondition(i).effectiveBooleanValue(context)) {
                return getAction(i).iterate(context);
            }
        }
        return EmptyIterator.emptyIterator();
    }
}
