// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.*;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.om.*;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ListIterator;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;

public class VennExpression extends BinaryExpression {

    public VennExpression(Expression p0, int operator, Expression p1) { super(p0, operator, p1); }

    protected OperandRole getOperandRole(int arg) { return OperandRole.SAME_FOCUS_ACTION; }
    protected int computeCardinality() { return StaticProperty.ALLOWS_ZERO_OR_MORE; }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        TreeSet<NodeInfo> a = nodes(getLhsExpression(), context), b = nodes(getRhsExpression(), context);
        if (operator == Token.UNION) {
            a.addAll(b);
        } else {
            a.removeIf(n -> b.contains(n) != (operator == Token.INTERSECT));
        }
        return new ListIterator(new ArrayList<>(a));
    }

    private static TreeSet<NodeInfo> nodes(Expression e, XPathContext context) throws XPathException {
        TreeSet<NodeInfo> s = new TreeSet<>(NodeInfo::compareOrder);
        SequenceIterator it = e.iterate(context);
        for (Item i; (i = it.next()) != null; ) {
            // A non-node item makes this cast throw ClassCastException in this stub, whereas the
            // engine reports non-node operands of union, intersect and except as the type error
            // XPTY0004.
            s.add((NodeInfo) i);
        }
        return s;
    }

    public void gatherComponents(int op, Set<Expression> set) {
        for (Expression e : new Expression[]{getLhsExpression(), getRhsExpression()}) {
            if (e instanceof VennExpression v && v.operator == op) {
                v.gatherComponents(op, set);
            } else {
                set.add(e);
            }
        }
    }

    public ItemType getItemType() {
        return Type.getCommonSuperType(getLhsExpression().getItemType(), getRhsExpression().getItemType(), getConfiguration().getTypeHierarchy());
    }

    protected int computeSpecialProperties() {
        return StaticProperty.ORDERED_NODESET | (getLhsExpression().getSpecialProperties() & getRhsExpression().getSpecialProperties()
                & (StaticProperty.CONTEXT_DOCUMENT_NODESET | StaticProperty.NON_CREATIVE));
    }

    public Expression copy(RebindingMap rebindings) {
        return copied(new VennExpression(getLhsExpression().copy(rebindings), operator, getRhsExpression().copy(rebindings)));
    }
}
