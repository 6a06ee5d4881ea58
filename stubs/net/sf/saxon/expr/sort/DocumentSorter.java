// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.sort;

import java.util.*;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.*;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ListIterator;
import net.sf.saxon.type.ItemType;

public class DocumentSorter extends Expression {
    private final Operand base;

    public DocumentSorter(Expression base) { this.base = new Operand(this, base, OperandRole.SAME_FOCUS_ACTION); }
    public Expression getBaseExpression() { return base.getChildExpression(); }
    public Iterable<Operand> operands() { return List.of(base); }
    public ItemType getItemType() { return getBaseExpression().getItemType(); }
    protected int computeCardinality() { return getBaseExpression().getCardinality(); }
    protected int computeSpecialProperties() { return getBaseExpression().getSpecialProperties() | StaticProperty.ORDERED_NODESET; }
    public Expression copy(RebindingMap rebindings) { return copied(new DocumentSorter(getBaseExpression().copy(rebindings))); }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        TreeSet<NodeInfo> nodes = new TreeSet<>(NodeInfo::compareOrder);
        SequenceIterator it = getBaseExpression().iterate(context);
        for (Item i; (i = it.next()) != null; ) {
            nodes.add((NodeInfo) i);
        }
        return new ListIterator(new ArrayList<>(nodes));
    }
}
