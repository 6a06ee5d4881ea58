// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.sort;

import java.util.Arrays;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

// Sorts into document order only when the condition is true.
public class ConditionalSorter extends Expression {
    private final Operand condition;
    private final Operand sorter;

    public ConditionalSorter(Expression condition, DocumentSorter sorter) {
        this.condition = new Operand(this, condition, OperandRole.INSPECT);
        this.sorter = new Operand(this, sorter, OperandRole.SAME_FOCUS_ACTION);
    }

    private DocumentSorter getSorter() { return (DocumentSorter) sorter.getChildExpression(); }

    public Iterable<Operand> operands() { return Arrays.asList(condition, sorter); }

    public ItemType getItemType() { return getSorter().getItemType(); }

    protected int computeCardinality() { return getSorter().getCardinality(); }

    public Expression copy(RebindingMap rebindings) {
        ConditionalSorter c = new ConditionalSorter(condition.getChildExpression().copy(rebindings),
                (DocumentSorter) getSorter().copy(rebindings));
        c.setLocation(getLocation());
        return c;
    }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        return condition.getChildExpression().effectiveBooleanValue(context)
                ? getSorter().iterate(context) : getSorter().getBaseExpression().iterate(context);
    }
}
