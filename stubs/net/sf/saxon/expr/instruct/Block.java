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
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ListIterator;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;

public class Block extends Expression {
    private final List<Operand> children = new ArrayList<>();

    public Block(Expression[] children) {
        for (Expression e : children) {
            this.children.add(new Operand(this, e, OperandRole.SAME_FOCUS_ACTION));
        }
    }

    public static Expression makeBlock(List<Expression> list) {
        return list.isEmpty() ? Literal.makeEmptySequence() : list.size() == 1 ? list.get(0) : new Block(list.toArray(new Expression[0]));
    }

    public Iterable<Operand> operands() { return children; }

    public ItemType getItemType() {
        ItemType t = children.get(0).getChildExpression().getItemType();
        for (Operand o : children) {
            t = Type.getCommonSuperType(t, o.getChildExpression().getItemType(), getConfiguration().getTypeHierarchy());
        }
        return t;
    }

    protected int computeCardinality() {
        int zero = StaticProperty.ALLOWS_ZERO, ones = 0, many = 0;
        for (Operand o : children) {
            int c = o.getChildExpression().getCardinality();
            zero &= c;
            ones += (c & StaticProperty.ALLOWS_ONE) != 0 ? 1 : 0;
            many |= c & StaticProperty.ALLOWS_MANY;
        }
        return zero | (ones > 0 ? StaticProperty.ALLOWS_ONE : 0) | (ones > 1 ? StaticProperty.ALLOWS_MANY : many);
    }

    public Expression copy(RebindingMap rebindings) {
        return copied(new Block(children.stream().map(o -> o.getChildExpression().copy(rebindings)).toArray(Expression[]::new)));
    }

    /**
     * This stub collects every item of every child into a list before returning anything, while
     * Saxon's Block returns its items lazily, one child after another.
     */
    public SequenceIterator iterate(XPathContext context) throws XPathException {
        List<Item> items = new ArrayList<>();
        for (Operand o : children) {
            SequenceIterator iter = o.getChildExpression().iterate(context);
            for (Item item; (item = iter.next()) != null; ) {
                items.add(item);
            }
        }
        return new ListIterator(items);
    }
}
