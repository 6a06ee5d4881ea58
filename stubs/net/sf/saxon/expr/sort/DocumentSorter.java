// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.sort;

import java.util.*;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.*;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.SequenceExtent;

// Puts the nodes of its operand into document order, without duplicates.
public class DocumentSorter extends Expression {
    private final Operand base;

    public DocumentSorter(Expression base) { this.base = new Operand(this, base, OperandRole.SAME_FOCUS_ACTION); }

    public Expression getBaseExpression() { return base.getChildExpression(); }

    public Iterable<Operand> operands() { return Collections.singletonList(base); }

    public ItemType getItemType() { return getBaseExpression().getItemType(); }

    protected int computeCardinality() { return getBaseExpression().getCardinality(); }

    protected int computeSpecialProperties() {
        return getBaseExpression().getSpecialProperties() | StaticProperty.ORDERED_NODESET;
    }

    public Expression copy(RebindingMap rebindings) {
        DocumentSorter d = new DocumentSorter(getBaseExpression().copy(rebindings));
        d.setLocation(getLocation());
        return d;
    }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        TreeSet<NodeInfo> nodes = new TreeSet<>(NodeInfo::compareOrder);
        SequenceIterator it = getBaseExpression().iterate(context);
        for (Item i; (i = it.next()) != null; ) {
            nodes.add((NodeInfo) i);
        }
        return new SequenceExtent(new ArrayList<>(nodes)).iterate();
    }
}
