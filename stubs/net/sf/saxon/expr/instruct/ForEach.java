// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import java.util.List;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.MappingIterator;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

public class ForEach extends Expression {
    private final Operand select, action, threads;

    public ForEach(Expression select, Expression action) { this(select, action, false, null); }

    /**
     * The containsTailCall flag is dropped here, and iterate never reads the threads expression,
     * so items are always processed one at a time on the calling thread.
     */
    public ForEach(Expression select, Expression action, boolean containsTailCall, Expression threads) {
        this.select = new Operand(this, select, OperandRole.FOCUS_CONTROLLING_SELECT);
        this.action = new Operand(this, action, OperandRole.FOCUS_CONTROLLED_ACTION);
        this.threads = threads == null ? null : new Operand(this, threads, OperandRole.INSPECT);
    }

    public Expression getSelectExpression() { return select.getChildExpression(); }
    public Expression getActionExpression() { return action.getChildExpression(); }
    public Expression getNumberOfThreadsExpression() { return threads == null ? null : threads.getChildExpression(); }
    public Iterable<Operand> operands() { return threads == null ? List.of(select, action) : List.of(select, action, threads); }
    public ItemType getItemType() { return getActionExpression().getItemType(); }

    protected int computeCardinality() {
        int s = getSelectExpression().getCardinality(), a = getActionExpression().getCardinality();
        return s == StaticProperty.EMPTY ? s
                : ((s | a) & (StaticProperty.ALLOWS_ZERO | StaticProperty.ALLOWS_MANY)) | (a & StaticProperty.ALLOWS_ONE);
    }

    public Expression copy(RebindingMap rebindings) {
        Expression t = getNumberOfThreadsExpression();
        return copied(new ForEach(getSelectExpression().copy(rebindings), getActionExpression().copy(rebindings), false,
                t == null ? null : t.copy(rebindings)));
    }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        return MappingIterator.map(getSelectExpression().iterate(context), getActionExpression(), context);
    }
}
