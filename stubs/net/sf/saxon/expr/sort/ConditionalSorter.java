// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.sort;

import java.util.List;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

public class ConditionalSorter extends Expression {
    private final Operand condition, sorter;

    public ConditionalSorter(Expression condition, DocumentSorter sorter) {
        this.condition = new Operand(this, condition, OperandRole.INSPECT);
        this.sorter = new Operand(this, sorter, OperandRole.SAME_FOCUS_ACTION);
    }

    private DocumentSorter getSorter() { return (DocumentSorter) sorter.getChildExpression(); }
    public Iterable<Operand> operands() { return List.of(condition, sorter); }
    public ItemType getItemType() { return getSorter().getItemType(); }
    protected int computeCardinality() { return getSorter().getCardinality(); }

    public Expression copy(RebindingMap rebindings) {
        return copied(new ConditionalSorter(condition.getChildExpression().copy(rebindings), (DocumentSorter) getSorter().copy(rebindings)));
    }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        return (condition.getChildExpression().effectiveBooleanValue(context) ? getSorter() : getSorter().getBaseExpression()).iterate(context);
    }
}
