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

// the action of the first condition that is true; empty if none is
public class Choose extends Expression {
    private final Operand[] conditions, actions;

    public Choose(Expression[] conditions, Expression[] actions) {
        this.conditions = new Operand[conditions.length];
        this.actions = new Operand[actions.length];
        for (int i = 0; i < conditions.length; i++) {
            this.conditions[i] = new Operand(this, conditions[i], OperandRole.INSPECT);
            this.actions[i] = new Operand(this, actions[i], OperandRole.SAME_FOCUS_ACTION);
        }
    }

    public int getNumberOfConditions() { return conditions.length; }
    public Expression getCondition(int i) { return conditions[i].getChildExpression(); }
    public Expression getAction(int i) { return actions[i].getChildExpression(); }

    public Iterable<Operand> operands() {
        List<Operand> list = new ArrayList<>();
        for (int i = 0; i < conditions.length; i++) {
            list.add(conditions[i]);
            list.add(actions[i]);
        }
        return list;
    }

    public ItemType getItemType() {
        ItemType t = getAction(0).getItemType();
        for (Operand a : actions) {
            t = Type.getCommonSuperType(t, a.getChildExpression().getItemType(), getConfiguration().getTypeHierarchy());
        }
        return t;
    }

    protected int computeCardinality() {
        int c = Literal.isConstantBoolean(getCondition(conditions.length - 1), true) ? 0 : StaticProperty.ALLOWS_ZERO;
        for (Operand a : actions) {
            c |= a.getChildExpression().getCardinality();
        }
        return c;
    }

    public Expression copy(RebindingMap rebindings) {
        Expression[] c = new Expression[conditions.length], a = new Expression[conditions.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = getCondition(i).copy(rebindings);
            a[i] = getAction(i).copy(rebindings);
        }
        Choose ch = new Choose(c, a);
        ch.setLocation(getLocation());
        return ch;
    }

    private Expression choose(XPathContext context) throws XPathException {
        for (int i = 0; i < conditions.length; i++) {
            if (getCondition(i).effectiveBooleanValue(context)) {
                return getAction(i);
            }
        }
        return null;
    }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        Expression a = choose(context);
        return a == null ? EmptyIterator.emptyIterator() : a.iterate(context);
    }

    public void process(XPathContext context) throws XPathException {
        Expression a = choose(context);
        if (a != null) {
            a.process(context);
        }
    }
}
